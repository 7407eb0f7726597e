/*
 * Empty abstract base that GoodsCommentBean and GoodsShareBean extend, so both can be held as one
 * type.
 */
package com.quavifen.bean;

public abstract class GoodsBean {

}
