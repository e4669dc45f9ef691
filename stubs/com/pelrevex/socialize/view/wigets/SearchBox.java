// Stand-in for the social SDK's friend search box: filters the list's friends by name as the text changes.
package com.pelrevex.socialize.view.wigets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchBox extends EditText {

	public interface SearchResultListener {
		void onSearchResult(boolean success);
	}

	private SectionListView mListView;
	private SearchResultListener mListener;

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mListView != null && mListView.getAdapter() instanceof AlphabetIndexAdapter) {
					boolean found = ((AlphabetIndexAdapter) mListView.getAdapter()).filter(s.toString());
					if (mListener != null) {
						mListener.onSearchResult(found);
					}
				}
			}
		});
	}

	public void setListView(SectionListView listView) {
		mListView = listView;
	}

	public void setSearchResultListener(SearchResultListener listener) {
		mListener = listener;
	}
}
