/*
 * Generic single-method callback that hands over one result of type T.
 */
package com.valratro.library.xinterface;

public interface CompliateFinishCallBack<T> {
	void compliateFinish(T result);
}
