/*
 * Callback that receives a completion flag and a result value of any type.
 */
package com.nordemex.mobile.isai.appbabyschool.myinterface;

public interface CompliateFinishCallBack<T>{
    void compliateFinish(boolean b , T t);
}
