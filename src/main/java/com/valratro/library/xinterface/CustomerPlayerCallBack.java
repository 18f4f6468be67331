/*
 * Generic callback that delivers one result of type T through ResultCallBack.
 */
package com.valratro.library.xinterface;

public interface CustomerPlayerCallBack<T> {
	void ResultCallBack(T result);
}
