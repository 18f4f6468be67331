/*
 * Fills a RecyclerView table from two lists given together through setData. Each
 * BabyIntelligentAge becomes a row showing its month age and seven category results. The
 * BabyIntelligentChart list decides which of those cells get the accent background. For each cell,
 * isChartCell scans the chart entries, matching the column's two-digit code suffix and checking
 * the row's month age against the entry's inclusive min and max months. Until setData is called
 * both lists are empty and the table has no rows.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentAge;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the intelligence development table: one row per month age with the results of the
 * seven categories. A cell is marked when the baby's chart result for that category covers the
 * row's month age.
 */
public class IntelligentDevTableAdapter extends RecyclerView.Adapter<IntelligentDevTableAdapter.ViewHolder> {

    /**
     * View ids of the seven result cells in column order. Index k also picks category result k in
     * the bind and code suffix k+1 in isChartCell, so these three orders must stay aligned.
     */
    private static final int[] COLUMN_IDS = {R.id.column_name_column1, R.id.column_name_column2,
            R.id.column_name_column3, R.id.column_name_column4, R.id.column_name_column5,
            R.id.column_name_column6, R.id.column_name_column7};

    private LayoutInflater mInflater;
    private Context mContext;
    private List<BabyIntelligentAge> mAges = new ArrayList<>();
    private List<BabyIntelligentChart> mCharts = new ArrayList<>();

    public IntelligentDevTableAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setData(List<BabyIntelligentAge> ages, List<BabyIntelligentChart> charts) {
        // Null lists become empty ones, so getItemCount and isChartCell never meet null. Non-null
        // lists are kept by reference.
        mAges = ages == null ? new ArrayList<BabyIntelligentAge>() : ages;
        mCharts = charts == null ? new ArrayList<BabyIntelligentChart>() : charts;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.list_item_baby_intelligent_table_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BabyIntelligentAge age = mAges.get(position);
        // Category results in the same order as COLUMN_IDS.
        int[] results = {age.intelligentCategoryCode01, age.intelligentCategoryCode02,
                age.intelligentCategoryCode03, age.intelligentCategoryCode04,
                age.intelligentCategoryCode05, age.intelligentCategoryCode06,
                age.intelligentCategoryCode07};

        holder.monthAge.setText(String.valueOf(age.studentAge));
        for (int k = 0; k < COLUMN_IDS.length; k++) {
            holder.columns[k].setText(String.valueOf(results[k]));
            // Both colours are set on every bind because a reused row would otherwise keep the
            // accent of the month age it showed before.
            holder.columns[k].setBackgroundColor(isChartCell(k, age.studentAge)
                    ? mContext.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
        }
    }

    /**
     * Column k shows category code "0(k+1)"; the chart entry of that category marks the month ages
     * from minMonth to maxMonth.
     */
    private boolean isChartCell(int column, int monthAge) {
        // Example: column index 2 gives "03". A chart entry whose code ends in "03", with minMonth
        // 6 and maxMonth 12, marks this column in the rows for month ages 6 through 12, both ends
        // included.
        String code = String.format("%02d", column + 1);
        // The first matching entry ends the scan. With no chart entries, or only entries whose
        // code is null, no cell is marked.
        for (BabyIntelligentChart chart : mCharts) {
            if (chart.intelligentCategoryCode != null && chart.intelligentCategoryCode.endsWith(code)
                    && monthAge >= chart.minMonth && monthAge <= chart.maxMonth) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return mAges.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView monthAge;
        /**
         * One view per column, sized from COLUMN_IDS so the bind loop stays inside the array.
         */
        TextView[] columns = new TextView[COLUMN_IDS.length];

        ViewHolder(View itemView) {
            super(itemView);
            monthAge = (TextView) itemView.findViewById(R.id.column_name_month_age);
            for (int k = 0; k < COLUMN_IDS.length; k++) {
                columns[k] = (TextView) itemView.findViewById(COLUMN_IDS[k]);
            }
        }
    }
}
