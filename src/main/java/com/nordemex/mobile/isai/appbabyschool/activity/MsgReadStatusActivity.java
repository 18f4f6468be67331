package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.ReadStatusListAdapter;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReceiver;

import java.util.ArrayList;

/**
 * 功能描述：
 * 消息读取情况：分为已读和未读两个状态
 * 根据receiver的read字段判断
 */
public class MsgReadStatusActivity extends BaseActivity {

    public static final String EXTRA_NAME_READ_STATUS_LIST = "EXTRA_NAME_READ_STATUS_LIST";

    private TextView mReadCountTv;//已读计数
    private TextView mUnreadCountTv;//未读计数

    private RadioGroup mRadioGroup;
    private ListView mList;
    private ReadStatusListAdapter mListAdapter;

    private ArrayList<MsgReceiver> mReadList;
    private ArrayList<MsgReceiver> mUnReadList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_read_status);

        initView();

        hiddenHeaderRightBtn();

        setHeaderTitle(getString(R.string.title_activity_msg_read_status));

        mReadList = new ArrayList<>();
        mUnReadList = new ArrayList<>();

        // Each receiver lands in exactly one list, by its read flag. A missing extra leaves both
        // lists empty and both counts at 0.
        ArrayList<MsgReceiver> allList = (ArrayList<MsgReceiver>) getIntent().getSerializableExtra(EXTRA_NAME_READ_STATUS_LIST);


        if (allList != null){
            for (MsgReceiver receiver : allList){
                if (receiver.read){
                    mReadList.add(receiver);
                }else {
                    mUnReadList.add(receiver);
                }
            }
        }

        // 设置显示文字
        mReadCountTv.setText(getString(R.string.read_count_format_activity_msg_read_status,mReadList.size()));
        mUnreadCountTv.setText(getString(R.string.unread_count_format_activity_msg_read_status,mUnReadList.size()));

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.msg_read_status_view_read_btn: mListAdapter.setData(mReadList); // read list
                        break;
                    case R.id.msg_read_status_view_unread_btn: mListAdapter.setData(mUnReadList); // unread list
                        break;
                }
            }
        });

        // The adapter is created after the listener is set but before the check call below, so the
        // listener never sees a null adapter.
        mListAdapter = new ReadStatusListAdapter(this);

        mList.setAdapter(mListAdapter);

        // init
        mRadioGroup.check(R.id.msg_read_status_view_read_btn);
    }


    @Override
    public void initView() {
        super.initView();
        mReadCountTv = findViewById(R.id.msg_read_status_read_count_tv);
        mUnreadCountTv = findViewById(R.id.msg_read_status_unread_count_tv);

        mRadioGroup = findViewById(R.id.msg_read_status_rg);
        mList = findViewById(R.id.msg_read_status_list);
    }

}
