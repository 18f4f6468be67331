package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose tap opens a SearchableListDialog over the adapter's items instead of the
 * drop-down. Picking an item selects it with setSelection, so the OnItemSelectedListener fires
 * when the selection changes.
 */
public class SearchableSpinner extends Spinner {
    private String mTitle;
    private String mPositiveButton;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveButton(String text) {
        mPositiveButton = text;
    }

    /**
     * Does not call super, which would open the drop-down. Without an adapter nothing opens.
     */
    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return true;
        }
        // Copies the adapter's items at tap time. Later adapter changes do not reach a dialog that
        // is already open.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        SearchableListDialog dialog = SearchableListDialog.newInstance(items);
        dialog.setTitle(mTitle);
        dialog.setPositiveButton(mPositiveButton);
        dialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem<Object>() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // position indexes the copied list. The items were copied in adapter order, so it
                // is also the adapter position.
                setSelection(position);
            }
        });
        // The Context must be an Activity; any other Context makes this cast throw.
        dialog.show(((Activity) getContext()).getFragmentManager(), "TAG");
        return true;
    }
}
