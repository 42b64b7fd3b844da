package com.valvibex.bean;

import java.io.Serializable;

/**
 * Adds nothing to ParentBean, so a reply of this type carries only its ServerReturn code.
 */
public class FindPassWord extends ParentBean implements Serializable {
}
