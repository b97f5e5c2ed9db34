/*
 * Searches questions by keyword and lists the matches; tapping one opens HelpDetailActivity with
 * that Help under "help". The keyword goes to SearchHelpPresenter.loadHelp when the keyboard sends
 * a search, send or done action or an Enter key-down. The presenter answers through showHelps,
 * which shows either the list or the no-result layout. The helps field holds the last non-empty
 * result, and item clicks index into it, so it has to stay in step with the adapter's data.
 */
package com.veldavio.campus.android.module.discovery.view.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.presenter.SearchHelpPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.SearchHelpView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：搜索求助
 **/
public class SearchHelpActivity extends BaseActivity implements SearchHelpView {
    private EditText keywordInput;
    private TextView cancelButton;
    private RelativeLayout noResultLayout;
    private RecyclerView helpList;

    /**
     * Last non-empty search result; null before the first one arrives.
     */
    private List<Help> helps;
    private CommonRecyclerAdapter<Help> helpAdapter;

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is a SearchHelpPresenter, and the cast in the editor listener depends on that.
        return createSearchHelpPresenter();
    }

    /**
     * Called by createPresenter; the editor listener casts presenter back to SearchHelpPresenter.
     */
    protected SearchHelpPresenter createSearchHelpPresenter() {
        return new SearchHelpPresenter(this);
    }

    @Override
    protected void initView() {
        cancelButton = (TextView) findViewById(R.id.tvCancle);
        keywordInput = (EditText) findViewById(R.id.tvKeyword);
        noResultLayout = (RelativeLayout)findViewById(R.id.lyNoResult);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter is matched only on ACTION_DOWN, so one key press starts one search, not
                // two.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = keywordInput.getText().toString();
                    // An empty keyword shows a toast and returns false, leaving the event
                    // unconsumed; other actions fall through to the final return true and are
                    // consumed.
                    if(StringUtils.isEmpty(keyword)){
                        showToastShort("聊天室名称不能为空");
                        return false;
                    }else{
                        //加载搜索结果
                        ((SearchHelpPresenter) presenter).loadHelp(keyword);
                        return true;
                    }
                }
                return true;
            }
        });
        helpList = (RecyclerView)findViewById(R.id.rvOrg);
        //设置布局管理器
        helpList.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        helpList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.line_split_color), 1));
    }

    @Override
    protected void initData() {
        // The cancel button only finishes the activity, through onClick.
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_org);
        setupAdapter();
    }

    private void setupAdapter() {
        // Starts empty; showHelps later hands it the presenter's list as its data.
        helpAdapter = new CommonRecyclerAdapter<Help>(this,R.layout.rv_help, new ArrayList<Help>()) {
            @Override
            protected void convert(CommonViewHolder holder, final Help help, final int position) {
                CircleImageView ivAvatar = (CircleImageView) holder.findView(R.id.cvAvatar);
                ivAvatar.setImageUrl(help.getAvatar());
                holder.setText(R.id.tvCommentNum,help.getCommentCount()+"");
                holder.setText(R.id.tvQuestion,help.getTitle());
                holder.setText(R.id.tvAnswer,help.getDescription());
            }
        };
        //设置布局管理器
        helpList.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        helpList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.global_bg), 1));
        helpList.setAdapter(helpAdapter);
        helpAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                Intent intent=new Intent(SearchHelpActivity.this,HelpDetailActivity.class);
                // Reads from helps rather than the adapter item, so it relies on helps being the
                // list last given to the adapter.
                intent.putExtra("help",helps.get(position));
                startActivity(intent);
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancle:
                finish();
                break;
        }
    }

    @Override
    public void showHelps(List<Help> helps) {
        // The previous result list is emptied first; a null or empty new result then shows the
        // no-result layout and hides the list.
        if(this.helps!=null){
            this.helps.clear();
        }
        if(!CollectionUtils.isEmpty(helps)){
            helpList.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
            // The presenter's list is kept by reference and handed to the adapter as its data.
            this.helps = helps;
            helpAdapter.replaceData(this.helps);
            helpAdapter.notifyDataSetChanged();
        }else{
            helpList.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        }
    }
}
