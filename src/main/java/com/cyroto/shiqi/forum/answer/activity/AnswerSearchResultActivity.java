/*
 * Lists answer search results that arrive as a serializable "SearchResultEntity" extra, held by
 * SearchResultPresenter, which also supplies the list adapter. A row tap goes to the presenter by
 * position, and the presenter calls back with the chosen AnswerEntity to open AnswerInfoActivity.
 * The back button finishes the screen.
 */
package com.cyroto.shiqi.forum.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.answer.adapter.SearchResultRecyclerViewAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;
import com.cyroto.shiqi.forum.answer.presenter.SearchResultPresenter;
import com.cyroto.shiqi.forum.answer.view.ISearchResultView;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;

public class AnswerSearchResultActivity  extends AppCompatActivity implements ISearchResultView, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_search_result);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        searchResultPresenter = new SearchResultPresenter(this);
        // The results go to the presenter before initView asks it for the adapter. A missing extra
        // reaches the presenter as null.
        if(getIntent() != null){
            searchResultPresenter.setSearchResultToModel((SearchResultEntity) getIntent().getSerializableExtra("SearchResultEntity"));
        }
        initView();
    }


    private void initView(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backBtn = (LinearLayout)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        searchListView = (RecyclerView)findViewById(R.id.result_list);
        searchListView.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchListView.setLayoutManager(linearLayoutManager);
        searchRecyclerViewAdapter = searchResultPresenter.getSearchRecycleAdapter();
        searchListView.setAdapter(searchRecyclerViewAdapter);
        searchRecyclerViewAdapter.setRecyclerItemClickListener(new SearchResultRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                searchResultPresenter.handleItemClick(pos);
            }
        });
    }

    private LinearLayout backBtn;
    private RecyclerView searchListView;
    private LinearLayoutManager linearLayoutManager;
    private SearchResultRecyclerViewAdapter searchRecyclerViewAdapter;
    private SearchResultPresenter searchResultPresenter;

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * The answer is passed under the "answerEntity" key. This screen is not finished, so back
     * returns to the result list.
     */
    @Override
    public void startToInfoActivity(AnswerEntity infoEntity) {
        Intent intent = new Intent(this, AnswerInfoActivity.class);
        intent.putExtra("answerEntity",infoEntity);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The back layout is the only view that uses this listener, and any other id is ignored.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
