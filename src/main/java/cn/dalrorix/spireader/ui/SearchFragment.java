/*
 * Search tab UI with a hot word grid that a result panel replaces once a search runs. The click,
 * key and hot word handlers set keyword and call search. search clears old results, shows loading
 * and sends the request to the book loader. The response and error listeners fill the list and
 * close loading. closeResults restores the grid.
 */
package cn.dalrorix.spireader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrorix.spireader.R;

public class SearchFragment extends BaseFragment {
  Button searchButton;
  EditText searchEditor;
  GridView hotwordGrid;
  View resultContainer;
  TextView resultMessage;
  ListView resultList;
  /**
   * Text of the current search; reset to empty when the results are closed.
   */
  String keyword = "";

  public static SearchFragment newInstance() {
    return new SearchFragment();
  }

  void search() {
    if (hotwordGrid.getVisibility() == View.VISIBLE) {
      hotwordGrid.setVisibility(View.GONE);
    }
    if (resultContainer.getVisibility() == View.GONE) {
      resultContainer.setVisibility(View.VISIBLE);
    }
    // Old results are cleared before the request, so the list does not show stale books while
    // loading.
    if (activity.searchResults.bookCount() > 0) {
      activity.searchResults.clear();
      activity.resultAdapter.notifyDataSetChanged();
    }
    resultMessage.setText("");
    activity.showLoading();
    // The loader gets the result set's version plus one and the value 20. Success and failure go
    // to the two listeners, which both end by hiding loading.
    app.bookLoader.searchBooks(keyword, activity.searchResults.getVersion() + 1,
        20, new SearchResponseListener(this), new SearchErrorListener(this));
  }

  /**
   * Returns true only when it hid an open result panel, also resetting keyword, box and results;
   * returns false when the grid was already showing.
   */
  boolean closeResults() {
    if (resultContainer.getVisibility() == View.VISIBLE) {
      resultContainer.setVisibility(View.GONE);
      hotwordGrid.setVisibility(View.VISIBLE);
      keyword = "";
      searchEditor.setText("");
      searchEditor.clearFocus();
      activity.searchResults.clear();
      activity.resultAdapter.notifyDataSetChanged();
      return true;
    }
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_search, container, false);
    bindViews(root);
    return root;
  }

  /**
   * Dereferences the activity's adapters, so the activity must be set before onCreateView runs.
   */
  void bindViews(View root) {
    searchButton = (Button) root.findViewById(R.id.search_btn);
    searchEditor = (EditText) root.findViewById(R.id.search_editer);
    searchEditor.clearFocus();

    searchButton.setOnClickListener(new SearchClickListener(this));
    searchEditor.setOnFocusChangeListener(new SearchFocusListener(this));
    searchEditor.setOnKeyListener(new SearchKeyListener(this));

    hotwordGrid = (GridView) root.findViewById(R.id.search_hotwords);
    hotwordGrid.setAdapter(activity.hotwordAdapter);
    hotwordGrid.setOnItemClickListener(new HotwordClickListener(this));

    resultContainer = root.findViewById(R.id.search_result);
    // Starts hidden; search makes it visible.
    resultContainer.setVisibility(View.GONE);
    resultMessage = (TextView) root.findViewById(R.id.search_result_message);

    resultList = (ListView) root.findViewById(R.id.search_result_list);
    resultList.setAdapter(activity.resultAdapter);
    resultList.setOnItemClickListener(new SearchResultClickListener(this));
  }
}
