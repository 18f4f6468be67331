/*
 * Shows one bill notice. It fetches the notice by the id passed in the intent and fills in the
 * amount due, notice number, student, total, due date and one row per bill detail. It then draws
 * the notice number as a CODE_128 barcode sized to its ImageView. onCreate binds the views and
 * sets the header before handing the intent to onNewIntent, which sends the request.
 * refreshContent gets the first returned notice on the main thread and puts off the barcode until
 * the view has been measured.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.QRCodeEncoder;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.BillNotify;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillNotifyDetailActivity extends BaseActivity {

	/**
	 * Long extra holding the notice id; when absent it defaults to 0, which is still sent with the
	 * request.
	 */
	public static final String EXTRA_NAME_NOTIFY_ID = "EXTRA_NAME_NOTIFY_ID";

	private ImageView mBarcodeIv;

	private TextView mNotifyNoTv, mToPayTotalTv;

	private TextView mStudentNameTv, mMoneyTv, mDueDateTv;

	private LinearLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_notify_detail);
		initView();
		setHeaderTitle(getString(R.string.title_activity_bill_notify));
		hiddenHeaderRightBtn();
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		long notifyId = intent.getLongExtra(EXTRA_NAME_NOTIFY_ID, 0);
		showProgressDialog(R.string.loading);
		// Only the first returned notice is used; a null or empty reply returns early and leaves
		// the screen as it was.
		ApiHelper.getApiService().getBillNotifyList(getUser_2().userId, getUser_2().schoolId, notifyId, 0, 0, 0, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<BillNotify>>(this, true) {
			@Override
			public void onNext(List<BillNotify> billNotifies) {
				if (billNotifies == null || billNotifies.size() == 0)
					return;
				BillNotify bn = billNotifies.get(0);
				refreshContent(bn);
			}
		});
	}

	private void refreshContent(BillNotify bn) {
		mToPayTotalTv.setText(Html.fromHtml(getString(R.string.to_pay_total_format, Tool.formatMoney(bn.toPayMoney))));
		mNotifyNoTv.setText(bn.notifyNo);
		mStudentNameTv.setText(bn.studentName);
		mMoneyTv.setText(getString(R.string.total_money_format, Tool.formatMoney(bn.totalMoney)));
		mDueDateTv.setText(getString(R.string.due_date_format, Tool.formatDate(bn.dueDate)));
		// Clearing before adding stops rows from an earlier notice piling up when a new intent
		// reloads the screen.
		mContentLayout.removeAllViews();
		if (bn.detail != null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root;
			TextView typeTv, moneyTv, durationTv, noteTv;
			for (BillDetail bd : bn.detail) {
				// Inflating with the container as parent but attachToRoot false gives the row the
				// container's layout params, while the explicit addView does the attaching.
				root = layoutInflater.inflate(R.layout.inc_bill_item, mContentLayout, false);
				typeTv = (TextView) root.findViewById(R.id.inc_bill_item_name);
				moneyTv = (TextView) root.findViewById(R.id.inc_bill_item_money);
				durationTv = (TextView) root.findViewById(R.id.inc_bill_item_duraction);
				noteTv = (TextView) root.findViewById(R.id.inc_bill_item_note);
				typeTv.setText(bd.billName);
				moneyTv.setText(getString(R.string.bill_money_format, Tool.formatMoney(bd.money)));
				durationTv.setText(getString(R.string.bill_duration_format, Tool.formatDuration(bd.startDate, bd.endDate)));
				noteTv.setText(getString(R.string.bill_note_format, bd.note));
				mContentLayout.addView(root);
			}
		}

		// the barcode needs the view's size; wait for layout if it is not measured yet
		int barcodeWidth = mBarcodeIv.getMeasuredWidth();
		int barcodeHeight = mBarcodeIv.getMeasuredHeight();
		if (barcodeWidth > 0 && barcodeHeight > 0) {
			setBarcode(barcodeWidth, barcodeHeight, bn.notifyNo);
		} else {
			// The listener removes itself on its first call, so the barcode is built once per
			// refresh; returning true lets that frame draw.
			mBarcodeIv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					mBarcodeIv.getViewTreeObserver().removeOnPreDrawListener(this);
					int barcodeWidth = mBarcodeIv.getMeasuredWidth();
					int barcodeHeight = mBarcodeIv.getMeasuredHeight();
					setBarcode(barcodeWidth, barcodeHeight, bn.notifyNo);
					return true;
				}
			});
		}
	}

	@Override
	public void initView() {
		super.initView();
		mBarcodeIv = (ImageView) findViewById(R.id.bill_notify_detail_barcode);
		mNotifyNoTv = (TextView) findViewById(R.id.bill_notify_detail_no);
		mToPayTotalTv = (TextView) findViewById(R.id.bill_notify_detail_total);
		mContentLayout = (LinearLayout) findViewById(R.id.bill_notify_detail_content);
		mStudentNameTv = (TextView) findViewById(R.id.bill_notify_detail_student_name);
		mMoneyTv = (TextView) findViewById(R.id.bill_notify_detail_total_money);
		mDueDateTv = (TextView) findViewById(R.id.bill_notify_detail_due_date);
	}

	/**
	 * Width is used as given, and height is capped at half the width: a 600×400 view yields a
	 * 600×300 barcode, while 600×200 is kept as is.
	 */
	private void setBarcode(int barcodeWidth, int barcodeHeight, String notifyNo) {
		// keep the barcode at most half as high as it is wide
		barcodeHeight = barcodeHeight > barcodeWidth / 2 ? barcodeWidth / 2 : barcodeHeight;
		try {
			Bitmap barcodeImg = QRCodeEncoder.encodeAsBitmap(notifyNo, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight);
			mBarcodeIv.setImageBitmap(barcodeImg);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
