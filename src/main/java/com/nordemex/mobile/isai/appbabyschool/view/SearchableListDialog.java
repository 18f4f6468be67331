package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.adapter.SearchListDialogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing items under a search box; typing keeps the items whose toString() contains the
 * text, ignoring case. Tapping an item reports it, with its position in the full list, and
 * closes the dialog.
 * It is an android.app.DialogFragment because callers show it with Activity.getFragmentManager().
 */
public class SearchableListDialog extends DialogFragment {
    private List<?> mItems;
    private List<Object> mShownItems = new ArrayList<>();
    private BaseAdapter mAdapter;
    private String mTitle;
    private String mPositiveButton;
    private boolean mWithCustomListItem;
    private SearchableItem mSearchableItem;

    /**
     * The list is kept by reference, not saved in the arguments, so items need not be
     * Serializable.
     */
    public static SearchableListDialog newInstance(List<?> items) {
        SearchableListDialog dialog = new SearchableListDialog();
        dialog.mItems = items;
        return dialog;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveButton(String text) {
        mPositiveButton = text;
    }

    /**
     * True shows the rows with SearchListDialogAdapter (icon and name, for
     * EBabyContactBookActivity.ContactBookStatus items); false shows plain text rows.
     */
    public void setWithCustomListItem(boolean withCustomListItem) {
        mWithCustomListItem = withCustomListItem;
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        mSearchableItem = searchableItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after a rotation or a process restore, the dialog has neither its
        // items nor its listener, so it closes instead of showing.
        if (mItems == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mShownItems.clear();
        mShownItems.addAll(mItems);
        if (mWithCustomListItem) {
            SearchListDialogAdapter adapter = new SearchListDialogAdapter(getActivity());
            adapter.setData(mShownItems);
            mAdapter = adapter;
        } else {
            mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mShownItems);
        }

        EditText searchEt = new EditText(getActivity());
        searchEt.setSingleLine(true);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mShownItems.get(position);
                if (mSearchableItem != null) {
                    mSearchableItem.onSearchableItemClicked(item, mItems.indexOf(item));
                }
                dismiss();
            }
        });

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchEt);
        layout.addView(listView);

        // A button with no click listener just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(layout)
                .setPositiveButton(mPositiveButton, null)
                .create();
    }

    private void filter(String text) {
        String query = text.toLowerCase();
        mShownItems.clear();
        for (Object item : mItems) {
            if (item.toString().toLowerCase().contains(query)) {
                mShownItems.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Position is the item's index in the list given to newInstance, not in the filtered rows.
     */
    public interface SearchableItem<T> {
        void onSearchableItemClicked(T item, int position);
    }
}
