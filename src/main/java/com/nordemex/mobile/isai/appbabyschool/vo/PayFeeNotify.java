package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Bill notification for parents: bank options, amounts shown in the chart and lists of students
 * who have paid and not paid.
 */
public class PayFeeNotify extends PayFeeNotifyBase implements Serializable {
    //註:Pay Fee Notify
    public String schoolBankTitle;
    public String parent_name;
    public long student_parent_id;
    /**
     * 是否启用银行資料（[targetSetting] --> [app_bank]）-->classSetting["app_bank"]<br></br>
     * 包含ATM轉帳*、超商條碼、超商條碼２、其他1*、其他2、其他3。針對７個撥放器，配合下面設定值來顯示。<br></br>
     * *注意：以下３個次項目若有啟用，就必須啟用 enableBank<br></br>
     * 二進位模式，最大為 7\n1=Bank Atm(*), \n2=MARKET, \n4 = APP_MARKET 預設：0不啟用
     */
    public int enableBank;
    public String bankId;
    public String bankName;//Key 20 文字
    public String bankAccount;//Key 50 文字
    public String bankCounter_remk;
    public String bank_barcode1;
    public String bank_barcode2;
    public String bank_barcode3;
    /**
     * 若啟用其他項目1，那[bank_desc]則必須填寫一個長度有意義的字串
     */
    public String bank_remk;
    public String bill_month;
    public Date bill_due_date;
    /**
     * 是否啟用繳費帳號（[targetSetting] --> [app_bank_atm]）-->classSetting["app_bank"]<br></br>
     * 二進位模式，最大為 1\n1=Atm 預設：0不啟用
     */
    public int enableBankAtm;
    /**
     * 值說明
     * #
     * 0=enableMarket=enableAppMarket=false<br></br>
     * enableMarket=false、enableAppMarket=true:<br></br>
     * APP 條碼載入到App內\n顯示 [marketAppList]<br></br>
     * enableMarket=true、enableAppMarket=false<br></br>
     * APP 顯示連結至 MarketURL\n顯示 marketURL、server_marketURL<br></br>
     * enableMarket=true、enableAppMarket=true<br></br>
     * 顯示 [marketList]
     */
    public int enableMarket;
    public int enableAppMarket;
    /**
     * 是否啟用 App 款項說明功能 (回復紅色字型)（[targetSetting] --> [app_fee_remk]）-->classSetting["app_fee_remk"]<br></br>
     * 0:不啟用 1:啟用
     */
    public boolean isFeeRemarkEnable;
    /**
     * 此次繳費請款金額<br></br>
     * （假設沒有前月餘額、沒有押金，繳費總金額＝應繳費總金額）
     */
    public int billTotalMoney;
    /**
     * 前月餘額（甜甜圈圖：黃）
     */
    public int  prevMonthRemainMoney;
    /**
     * 歷年累計押金（甜甜圈圖：綠）（負值以0表示，避免程式邏輯錯誤)
     */
    public int depositMoney;
    /**
     * 溢繳款結餘（負值以0表示，避免程式邏輯錯誤）
     */
    public int  remainDepositMoney;
    /**
     * 本月應繳繳費(-是負值)（甜甜圈圖：偏粉紅色）<br></br>
     * （此值由 繳費項目中，應由家長支付的項目加總而得）
     */
    public int currMonthAddMoney;
    /**
     * 應繳費總金額（甜甜圈圖：橘色）
     */
    public int billUnPayTotalMoney;
    /**
     * 已繳費總金額（甜甜圈圖：紅色）
     */
    public int billPayTotalMoney;
    /**
     * 繳費項目明細syntax如下：<br></br>
     * 行號1,行號2,……<br></br>
     * 行號1:<br></br>
     * ([App款項說明/款項全名] 只有本月繳費)(*)<br></br>
     * //前：虛線（甜甜圈圖：藍）<br></br>
     * $金額 $繳費方式 $Memo [本月繳費] & [App款項說明]
     * $[金額-本月繳費] $[繳費方式] [null] [溢繳款轉入]<br></br>
     * 行號2:<br></br>
     * [款項全名][款項說明] [actFunc] [繳費方式]<br></br>
     * $金額 Memo <br></br>
     * 行分隔符：<br></br>
	 * ","固定分隔符，每行以","作為分隔符號。<br></br>
     * 欄位分隔符：<br></br>
	 *"$"固定分隔符號，每一行內的欄位以"$"作為分隔符。<br></br>
     * 注意事項:<br></br>
	 * (*)針對繳費項目，若本月有補加收，那[繳費方式/Memo]應改[繳費方式/Memo]為[本月繳費]/[App款項說明]<br></br>
	 * 例如：<br></br>
	 * (*):[繳費項目]:「課後照護加收-超時班」，<br></br>
	 * [繳費方式]:「面繳」，<br></br>
	 * [App款項說明]:「顯示本期(月)超過繳費項目正常金額外的金額」<br></br>
	 * 款項說明:<br></br>
	 * actFunc=0， 簡式，先行顯示[款項全名]，再依前後台設定顯示款項說明，若超過10個中文字，系統就摺疊進去。<br></br>
	 * actFunc=1， 完整式，顯示款項說明。<br></br>
	 * actFunc=2， 隱藏式，不顯示款項說明。<br></br>
     *
     */
	public String feeDetailDataFormatted;
	/**
     * [markets]-->表示不使用 App 支付方式.<br></br>
	 * achieve():不用加密解碼(classSetting[Markets])
     */
	public List<PayFeeNotifyBase.MarketBarCode> marketList;
	/**
     * [app_markets]-->表示使用 App 支付方式<br></br>
	 * 必須呼叫achieve解碼<br></br>
	 * 欄位說明:\n所有欄位值皆為String<br></br>
	 * [id] 紀錄[markets]裡的id\n[name] 支付名稱\n[isPayInInfo] 要不要顯示支付資訊 YES or NO\n[items] 繳款項目 [barcode1] 支付條碼 [item_day] 提供每個項目顯示起訖日 YYYY/MM/DD-YYYY/MM/DD,YYYY/MM/DD-YYYY/MM/DD,YYYY/MM/DD-YYYY/MM/DD<br></br>
	 * 特別注意：若看到items是個空列，必須把它看成 items 是 null ，即等同[item]從未出現過。<br></br>
     */
	public List<PayFeeNotifyBase.MarketBarCode> marketAppList;
	public int enableBankAccountTitle;
	/**
     * 學生付款名單<br></br>
	 * [BillStudentList] 欄位說明：\n
	 * $name#學生姓名#[nowPayMoney]#NULL#$codeFee#付款方式#$use[$useId#學生學號#]#
     * 如果本期沒有繳費 則 isInterflow 為 0<br></br>
	 * [interflow]欄位說明<br></br>
	 * $exist=[是否有溢繳款項目(0:沒有
	 * 1:有)]#forced_no#[認列序號]$date#[應繳日期]#$pay#[繳款方式]#$money#[金額]#$desc#[款項說明]#<br></br>
     *
     */
	public List<PayFeeNotifyBase.BillStudentList> payStudentList;
	/**
     * 學生未繳費名單<br></br>
     * [BillStudentList] 欄位說明<br></br>
     * $name#學生姓名#[nowPayMoney]#$use[$useId#學生學號#]#<br></br>
     * $interflow[<br></br>
     * $exist=[是否有溢繳款項目(0:沒有
	 * 1:有)]#<br></br>
	 * forced_no#[認列序號]$date#[應繳日期]#$pay#[繳款方式]#$money#[金額]#$desc#[款項說明]#<br></br>
     *
     */
	public List<PayFeeNotifyBase.BillStudentList> unPayStudentList;
	public String billDescription;

	public int billUnPayStudentCount;
	public int billPayStudentCount;
}
