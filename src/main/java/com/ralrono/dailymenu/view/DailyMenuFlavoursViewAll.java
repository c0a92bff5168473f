/*
 * Fragment that shows a menu list in a RecyclerView that does not scroll on its own, plus a
 * description text that is passed to the presenter whenever it is tapped. The presenter is
 * injected by Dagger in onCreate and restores its state from the saved bundle and the arguments
 * once initViews has bound the widgets. It then calls back to set the adapter, set the description
 * text with or without a coloured tail, and set the host's action-bar title.
 */
package com.ralrono.dailymenu.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.dailymenu.component.DaggerDailyMenuFlavoursViewAllComponent;
import com.ralrono.dailymenu.component.DailyMenuFlavoursModule;
import com.ralrono.dailymenu.contract.SearchContract;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter3;

public class DailyMenuFlavoursViewAll extends Fragment
        implements View.OnClickListener, SearchContract.SearchView2
{
    /**
     * Filled by the inject call in onCreate; every later lifecycle method that uses it relies on
     * that.
     */
    protected DailyMenuPresenter3 presenter;

    private TextView descriptionView;
    private RecyclerView menuList;

    @Override
    public Activity getHostActivity()
    {
        return super.getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DaggerDailyMenuFlavoursViewAllComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .dailyMenuFlavoursModule(new DailyMenuFlavoursModule(this))
                .build()
                .inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_daily_menu_flavour_viewall, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first because the presenter may call setAdapter or the description
        // setters immediately.
        presenter.restoreState(savedInstanceState, getArguments());
    }

    private void initViews(View view)
    {
        descriptionView = (TextView) view.findViewById(R.id.description);
        descriptionView.setOnClickListener(this);
        menuList = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        menuList.setLayoutManager(layoutManager);
        // The list takes no focus and has nested scrolling disabled, so it does not scroll by
        // itself; setHasFixedSize tells RecyclerView that adapter changes never change its own
        // size.
        menuList.setFocusable(false);
        menuList.setNestedScrollingEnabled(false);
        menuList.setHasFixedSize(true);
        // Only the bottom padding is replaced, with a 120dp dimension; the other three sides keep
        // the layout's values.
        menuList.setPadding(menuList.getPaddingLeft(), menuList.getPaddingTop(),
                            menuList.getPaddingRight(),
                            getActivity().getResources().getDimensionPixelSize(R.dimen.padding_120dp));
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // presenter.onPause is tied to view destruction here, not to the fragment's own onPause.
        presenter.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void showHint(String error)
    {
        // Sets the host's action-bar title only when the host is a QuickView; with any other host
        // the text is dropped.
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).showActionBarTitle(error, true);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        menuList.setAdapter(adapter);
    }

    @Override
    public void showQuery(String query)
    {
        // Sets the description as plain text with no coloured span.
        descriptionView.setText(query);
    }

    @Override
    public void saveQuery(String query)
    {
        // The colour span starts at the last "Read Less" and ends one character before the end of
        // the string. The text must therefore contain that phrase, because setSpan rejects the
        // negative start that lastIndexOf returns when it is absent.
        Spannable wordtoSpan = new SpannableString(query);
        wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                R.color.colorPrimary)), query.lastIndexOf("Read Less"), query.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionView.setText(wordtoSpan);
    }

    @Override
    public void showSuggestion(String suggestion)
    {
        // Same span rule as saveQuery, keyed on the last "Read More"; a suggestion without that
        // phrase makes setSpan throw.
        Spannable wordtoSpan = new SpannableString(suggestion);
        wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                R.color.colorPrimary)), suggestion.lastIndexOf("Read More"), suggestion.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionView.setText(wordtoSpan);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Only the description is clickable here; it is cast to TextView and handed to the
            // presenter to switch its text.
            case R.id.description:
                presenter.toggleReadMore((TextView) view);
                break;
        }
    }
}
