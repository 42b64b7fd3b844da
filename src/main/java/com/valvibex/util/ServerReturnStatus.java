/*
 * Maps a server status code to the Chinese text shown to the user. Unknown codes come back
 * unchanged, and null yields an empty string.
 */
package com.valvibex.util;

/**
 * 服务器返回码对应的提示信息
 */
public class ServerReturnStatus {

	public static String checkReturn(String code) {
		if (code == null) {
			return "";
		}
		// A switch on a String uses equals, so matching is exact and case-sensitive:
		// "usernotexist" falls through to the default and is returned as it is.
		switch (code) {
		case "StatusSuccess":
			return "操作成功";
		case "UserNameOrPasswordError":
			return "用户名或密码错误";
		case "UserNotExist":
			return "用户不存在";
		case "ValidCodeError":
			return "验证码错误";
		case "ShopNotExist":
			return "店铺不存在";
		case "BranchNotExist":
			return "该店铺没有分店";
		case "OrderNotExist":
			return "订单不存在";
		case "OrderStatusError":
			return "订单状态不允许此操作";
		case "QuantityError":
			return "使用数量超过剩余数量";
		case "ExpressInfoError":
			return "请填写快递公司和快递单号";
		default:
			return code;
		}
	}
}
