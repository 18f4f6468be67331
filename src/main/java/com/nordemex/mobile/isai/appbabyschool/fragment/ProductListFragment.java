/*
 * Shows a paged product list for one product type, with a horizontal category strip and, for
 * non-teachers, a points header above the list. Subclasses supply the title, the teacher flag and
 * the product type. onActivityCreated caches the user id, school id and token, then loads the
 * loyalty card and the categories. The category response chooses the selected category and only
 * then starts the first product load. Pull-to-refresh restarts paging from zero and reloads both
 * the card and the products, load-more appends the page at mListStartIndex, and tapping a category
 * reloads page one for that category.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.OrderHistoryActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ProductDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.ProductCategoryListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.ProductListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.ProductCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCard;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

abstract public class ProductListFragment extends BaseFragment {
    private TextView mAvailablePointsTv;
    private Button mHeaderRightBtn;
    private FrameLayout mEmptyView;
    private TextView mHintTv;

    /**
     * Copied from the activity's user in onActivityCreated and sent with every request this
     * fragment makes.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    /**
     * Stays 0 until the first pull-to-refresh, and the touch handler reads 0 as "just now".
     */
    private long mLastRefreshTime;

    //商品分类
    private int mCategoryId;

    /**
     * Offset of the next page to request: reset to 0 on a refreshing load and advanced by the size
     * of each page received.
     */
    private int mListStartIndex;
    private XListView mList;
    private UltimateRecyclerView mProductCategoryList;

    private ProductListAdapter mProductListAdapter;
    private ProductCategoryListAdapter mProductCategoryListAdapter;

    private BaseActivity mBaseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_product_list, container, false);
        // Inflated without a parent because it is attached to the list only as a header view, and
        // only for non-teachers.
        final View header = inflater.inflate(R.layout.inc_current_points, null, false);

        mHeaderRightBtn = v.findViewById(R.id.header_right_btn);
        mAvailablePointsTv = header.findViewById(R.id.current_points_tv);
        mList = v.findViewById(R.id.product_product_list);
        mProductCategoryList = v.findViewById(R.id.product_category_list);
        mEmptyView = v.findViewById(R.id.empty_view);
        mHintTv = v.findViewById(R.id.empty_view_hint_tv);

        // Teachers get no points header, so mAvailablePointsTv is never shown to them, and
        // refreshLoyaltyCard also skips writing it for them.
        if (!isTeacher()) {
            mList.addHeaderView(header);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();

        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getTitle());
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setText(R.string.order);
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mBaseActivity, OrderHistoryActivity.class);
                // The order history screen receives this fragment's product type under
                // EXTRA_NAME_PRODUCT_TYPE.
                intent.putExtra("EXTRA_NAME_PRODUCT_TYPE", getProductType());
                mBaseActivity.startActivity(intent);
            }
        });

        mProductListAdapter = new ProductListAdapter(mBaseActivity, getProductType());
        mList.setAdapter(mProductListAdapter);
        // Load-more starts off and is turned on only by onNext, after a full page arrives.
        mList.setPullLoadEnable(false);
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger down, the refresh label is set before any pull can show it. For
                // example, a last refresh 150000 ms ago gives 150000 / 60000 = 2 minutes ago.
                // Under a minute, or no refresh yet, gives "just now". Returning false lets the
                // list still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (now - mLastRefreshTime) >= 60 * 1000) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((now - mLastRefreshTime) / (60 * 1000))));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }

                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshLoyaltyCard();
                refreshProductList(true);
                // The timestamp is taken when the requests are started, not when they finish.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshProductList(false);
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A header row added with addHeaderView has null data, so the null check skips
                // taps on the points header; teachers cannot open product details.
                final Product product = (Product) parent.getItemAtPosition(position);
                if (product != null && !isTeacher()) {
                    final Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                    intent.putExtra("EXTRA_NAME_PRODUCT", product);
                    startActivity(intent);
                }
            }
        });

        mProductCategoryList.setLayoutManager(new LinearLayoutManager(mBaseActivity, LinearLayoutManager.HORIZONTAL, false));
        mProductCategoryListAdapter = new ProductCategoryListAdapter(new OnListItemClickListener<ProductCategory>() {
            @Override
            public void onItemClick(ProductCategory item) {
                // Keeps exactly one category checked: all are cleared, the tapped one is marked,
                // and its id becomes the filter for the product request.
                final List<ProductCategory> productCategoryList = mProductCategoryListAdapter.getObjects();
                for (ProductCategory category : productCategoryList) {
                    category.checked = false;
                }
                item.checked = true;
                mCategoryId = item.categoryId;

                mProductCategoryListAdapter.notifyDataSetChanged();
                // true resets the offset to 0, so the new category starts from its first page and
                // replaces the old rows.
                refreshProductList(true);
            }
        });
        mProductCategoryList.setAdapter(mProductCategoryListAdapter);

        refreshLoyaltyCard();
        refreshCategory();
    }

    /**
     * With refresh true, it restarts from offset 0, shows the loading dialog, and replaces the
     * adapter's rows; with false, it requests the page at mListStartIndex and appends it. Both use
     * the current mCategoryId and product type.
     */
    private void refreshProductList(final boolean refresh) {
        if (refresh) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        // Page size and the cap on total rows both come from the activity.
        final int pageCount = mBaseActivity.getListPageCount();
        final int maxCount = mBaseActivity.getListMaxCount();

        ApiHelper.getApiService()
                .getProduct(mUserId, mSchoolId, getProductType(), mCategoryId, mListStartIndex, pageCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Product>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh and the load-more indicators once the request
                        // stream completes.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<Product> productList) {
                        if (refresh) {
                            mProductListAdapter.setData(productList);
                        } else {
                            mProductListAdapter.addData(productList);
                        }

                        final int size = productList.size();
                        // An empty page scrolls the list back to the first row below the header.
                        if (size == 0) {
                            mList.setSelectionAfterHeaderView();
                        }

                        // For example, a start of 20 plus a page of 20 items makes the next
                        // request start at 40.
                        mListStartIndex = mListStartIndex + size;
                        final int count = mProductListAdapter.getCount();

                        // More pages are offered only after a full page while under the cap. With
                        // pageCount 20, receiving 20 rows at count 40 with a maxCount of 100
                        // enables load-more. Receiving 15 rows, or reaching 100, disables it.
                        if (size >= pageCount && count < maxCount) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }

                        // The empty view and its hint show only when the adapter holds no rows at
                        // all. The hint text depends on whether the type is reward redeem or not.
                        if (count == 0) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);

                            mEmptyView.setVisibility(View.VISIBLE);
                            mHintTv.setText(getProductType() == Product.PRODUCT_TYPE_REWARD_REDEEM ? R.string.loyalty_no_reward_redeem_list : R.string.loyalty_no_group_buy_list);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Called from onCompleted, so the list indicators stop only after the request has finished.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * Fetches the user's loyalty card and writes its available points into the header; the product
     * list is not touched.
     */
    private void refreshLoyaltyCard() {
        ApiHelper.getApiService()
                .getLoyaltyCard(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserLoyaltyCard>(getContext(), false) {
                    @Override
                    public void onNext(UserLoyaltyCard userLoyaltyCard) {
                        if (!isTeacher()) {
                            // The formatted string goes through Html.fromHtml, so any markup in
                            // the format resource is rendered rather than shown as text.
                            mAvailablePointsTv.setText(Html.fromHtml(getString(R.string.available_points_format, userLoyaltyCard.availablePoints)));
                        }
                    }
                });
    }

    /**
     * Shows the loading dialog, replaces the category strip with the server's list, and then
     * starts the first product page load.
     */
    private void refreshCategory() {
        mBaseActivity.showProgressDialog(R.string.loading);

        ApiHelper.getApiService()
                .getProductCategory(mUserId, mSchoolId, getProductType(), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ProductCategory>>(getContext(), true) {
                    @Override
                    public void onNext(List<ProductCategory> productCategories) {
                        // Marks one category: the first one when none is chosen yet, otherwise the
                        // one matching the stored id. For example, with mCategoryId 0 and ids [5,
                        // 7], 5 is chosen. If the stored id is missing from the list, nothing is
                        // checked and mCategoryId keeps its old value.
                        for (ProductCategory category : productCategories) {
                            if (mCategoryId == 0 || category.categoryId == mCategoryId) {
                                mCategoryId = category.categoryId;
                                category.checked = true;
                                break;
                            }
                        }

                        // The strip's previous entries are removed before the new list is
                        // inserted, so a reload does not duplicate categories.
                        mProductCategoryListAdapter.removeAll();
                        mProductCategoryListAdapter.insert(productCategories);

                        // Runs after the selection loop, so the product request already carries
                        // the chosen category id.
                        refreshProductList(true);
                    }
                });
    }

    /**
     * Text passed to setHeaderTitle in onActivityCreated.
     */
    abstract String getTitle();

    /**
     * When true, hides the points header, blocks opening product details, and skips the points
     * update.
     */
    abstract boolean isTeacher();

    /**
     * Sent with the product, category and order-history requests, and compared with
     * PRODUCT_TYPE_REWARD_REDEEM to pick the empty-list hint.
     */
    abstract int getProductType();
}
