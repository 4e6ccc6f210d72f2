/*
 * Provides a search screen for answers, whose list and history are held by AnswerSearchPresenter.
 * The activity builds the views, takes the adapter from the presenter, and sends keyboard search
 * actions and list or button clicks to it. The presenter calls back to refresh the list, show or
 * hide the history header and the loading dialog, or move to the result screen with a
 * SearchResultEntity.
 */
package com.cyroto.shiqi.forum.answer.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.answer.adapter.AnswerSearchRecyclerViewAdapter;
import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerSearchPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerSearchView;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.weight.DialogUtils;

public class AnswerSearchActivity extends AppCompatActivity implements IAnswerSearchView,View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_search);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        // The presenter is initialised before initView, which takes the list adapter from it. The
        // history check runs only after initView, because it needs historyLayout.
        answerSearchPresenter = new AnswerSearchPresenter(this);
        answerSearchPresenter.init();
        initView();
        answerSearchPresenter.isShowHistoryLayout();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cancelBtn = (TextView)findViewById(R.id.cancel_btn);
        searchText = (EditText)findViewById(R.id.search_text);
        allDelBtn = (TextView)findViewById(R.id.all_del_btn);
        historyLayout = (RelativeLayout)findViewById(R.id.top_layout);
        searchListView = (RecyclerView)findViewById(R.id.search_result);
        searchListView.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchListView.setLayoutManager(linearLayoutManager);
        searchRecyclerViewAdapter = answerSearchPresenter.getSearchRecycleAdapter();
        searchListView.setAdapter(searchRecyclerViewAdapter);
        cancelBtn.setOnClickListener(this);
        allDelBtn.setOnClickListener(this);
        searchText.setOnEditorActionListener(mTopSearchEditorAction);
        // A row tap and the row's delete button both go to the presenter by position, and the list
        // is redrawn only when the presenter calls notifyAdapterDataChange.
        searchRecyclerViewAdapter.setRecyclerItemClickListener(new AnswerSearchRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                answerSearchPresenter.handleItemClick(pos);
            }

            @Override
            public void OnDelBtnClick(View view, int position) {
                answerSearchPresenter.handleDelBtnClick(position);
            }
        });


    }

    private TextView cancelBtn;
    private EditText searchText;
    private RecyclerView searchListView;
    private TextView allDelBtn;
    private LinearLayoutManager linearLayoutManager;
    private AnswerSearchPresenter answerSearchPresenter;
    private AnswerSearchRecyclerViewAdapter searchRecyclerViewAdapter;
    private RelativeLayout historyLayout;

    private TextView.OnEditorActionListener mTopSearchEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int action, KeyEvent event) {

            // Only the keyboard's search action triggers a search, with surrounding spaces
            // trimmed. Returning true consumes that action, and any other action falls through to
            // the default handling.
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                answerSearchPresenter.doSearch(view.getText().toString().trim());
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.all_del_btn:
                answerSearchPresenter.handleAllDelClick();
                break;
        }
    }

    @Override
    public void notifyAdapterDataChange() {
        searchRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * This screen finishes after starting the result screen, so pressing back from the results
     * skips it.
     */
    @Override
    public void startToResultActivity(SearchResultEntity searchResultEntity) {
        Intent intent = new Intent(this, AnswerSearchResultActivity.class);
        intent.putExtra("SearchResultEntity",searchResultEntity);
        startActivity(intent);
        finish();
    }

    @Override
    public void hideHistoryLayout() {
        // The visibility checks make repeated calls harmless. An INVISIBLE layout is left as it is
        // by both methods.
        if (historyLayout.getVisibility() == View.VISIBLE){
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHistoryLayout() {
        if (historyLayout.getVisibility() == View.GONE){
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    private Dialog loadingDialog;

    @Override
    public void showLoadingDialog() {
        // The reference is kept so that hideLoadingDialog can close this same dialog.
        loadingDialog = DialogUtils.showWaitDialog(this,"正在搜索...",false,true);
    }

    @Override
    public void hideLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }
}
