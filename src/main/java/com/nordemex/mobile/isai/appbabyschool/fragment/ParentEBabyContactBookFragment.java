/*
 * Loads the user's children once through getMsgTarget, selects the first one, and then pages that
 * child's contact books into an XListView. setChild is the only place that changes the selected
 * child. It updates the name label and restarts paging at offset 0, so refreshList reads mChild
 * and mListStartIndex as shared state. Pull-to-refresh and load-more both go through refreshList,
 * which replaces or appends the adapter data and then decides whether load-more stays on. Tapping
 * a row passes that book's contactDetail_id to the detail activity.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookParentActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.EBabyContactBookChildListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookChild;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 電子聯絡簿(家長): a child's daily e-contact books (getBabyContactBookChildList), newest first
 * and paged; one opens in EBabyContactBookParentActivity. With several children the name row
 * picks the child.
 */
public class ParentEBabyContactBookFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from getBaseActivity in onActivityCreated and used for the user, the page limits,
     * dialogs and toasts, so no request may run before that callback.
     */
    private BaseActivity mBaseActivity;
    private TextView mChildNameTv;
    private XListView mList;
    private EBabyContactBookChildListAdapter mEBabyContactBookChildListAdapter;

    /**
     * Holds the whole getMsgTarget result. It stays null until that result arrives, which keeps
     * the name-row picker inactive.
     */
    private List<MsgTarget> mChildList;
    private MsgTarget mChild;
    /**
     * Offset of the next page to request. A new list resets it to 0, and each received page
     * advances it by that page's size.
     */
    private int mListStartIndex;

    public static ParentEBabyContactBookFragment newInstance() {
        return new ParentEBabyContactBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_ebaby_contact_book, container, false);
        mChildNameTv = (TextView) view.findViewById(R.id.ebaby_parent_child_name_tv);
        mList = (XListView) view.findViewById(R.id.ebaby_parent_contact_book_list);
        mChildNameTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        setHeaderTitle(getString(R.string.title_activity_ebaby_contact_book));

        mEBabyContactBookChildListAdapter = new EBabyContactBookChildListAdapter(mBaseActivity);
        mList.setAdapter(mEBabyContactBookChildListAdapter);
        // Load-more starts disabled and is turned on only by refreshList after a full page comes
        // back.
        mList.setPullLoadEnable(false);
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition can yield null for positions that are not adapter rows, so
                // such taps do nothing.
                EBabyContactBookChild book = (EBabyContactBookChild) parent.getItemAtPosition(position);
                if (book == null) {
                    return;
                }
                Intent intent = new Intent(mBaseActivity, EBabyContactBookParentActivity.class);
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL_ID", book.contactDetail_id);
                startActivity(intent);
            }
        });

        // The children are fetched once per activity creation with type argument 8, using a
        // subscriber built with false, whereas the book loads pass true.
        ApiHelper.getApiService().getMsgTarget(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId, 8,
                mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getContext(), false) {
                    @Override
                    public void onNext(List<MsgTarget> children) {
                        // With no children nothing is selected, so mChild stays null and later
                        // refreshes only stop the indicators.
                        if (children == null || children.size() == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                            return;
                        }
                        mChildList = children;
                        setChild(children.get(0));
                    }
                });
    }

    /**
     * The child is assigned before refreshList(true) because the request is built from
     * mChild.targetId.
     */
    private void setChild(MsgTarget child) {
        mChild = child;
        mChildNameTv.setText(child.targetName);
        refreshList(true);
    }

    @Override
    public void onClick(View v) {
        // The picker opens only for two or more children, since a single child is already
        // selected.
        if (mChildList == null || mChildList.size() <= 1) {
            return;
        }
        // The ArrayAdapter renders each MsgTarget through its toString, and the tapped index maps
        // straight back into mChildList.
        mBaseActivity.showAlertDialog(new AlertDialog.Builder(mBaseActivity)
                .setAdapter(new ArrayAdapter<MsgTarget>(mBaseActivity, android.R.layout.select_dialog_item, mChildList),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setChild(mChildList.get(which));
                            }
                        }));
    }

    private void refreshList(final boolean isNew) {
        // Without a child there is nothing to request, but a running pull or load-more indicator
        // still has to be stopped.
        if (mChild == null) {
            onLoad();
            return;
        }
        // Only a fresh load resets the offset and shows the progress dialog. Load-more keeps the
        // offset and relies on the list footer instead.
        if (isNew) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();
        ApiHelper.getApiService().getBabyContactBookChildList(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId,
                mChild.targetId, "", mListStartIndex, pageItemCount, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<EBabyContactBookChild>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<EBabyContactBookChild> books) {
                        if (books == null) {
                            return;
                        }
                        if (isNew) {
                            mEBabyContactBookChildListAdapter.setData(books);
                        } else {
                            mEBabyContactBookChildListAdapter.addData(books);
                        }
                        // The offset moves by the rows that actually arrived, not by the page
                        // size, so a short page still gives the correct next start.
                        mListStartIndex += books.size();
                        int total = mEBabyContactBookChildListAdapter.getCount();
                        // Example with a page size of 10 and a maximum of 50: a page of 10 that
                        // brings the total to 30 keeps load-more on. A page of 7 turns it off, and
                        // so does reaching 50 rows.
                        mList.setPullLoadEnable(books.size() >= pageItemCount && total < maxItemCount);
                        // The toast appears only when the adapter is empty overall; an empty
                        // load-more page after earlier rows stays silent.
                        if (total == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Called both on completion and on the no-child path, so whichever indicator is active gets
     * stopped.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
