package com.valvibex.impl;

/**
 * 自定义View能自己滚动时，判断View不能滚动时就需要有此接口来配合处理滚动事件
 * 
 *
 */
public interface Pullable {

    /**
     * 判断是否可以继续上滑
     * @return true表示可以继续滑动，false则反之
     */
    boolean canPullDown();

    /**
     * 判断是否可以继续下滑
     * @return true表示可以继续滑动，false则反之
     */
    boolean canPullUp();

}
