/*
 * Wrapper holding a list of transfer account records.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class SimsTransferAcc{
	public List<SimsTransferAccInfo> info_list;
}
