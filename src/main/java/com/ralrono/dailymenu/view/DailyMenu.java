/*
 * Fragment that shows the daily menu list with a tab bar for all, veg and non-veg filters and a
 * price-sort toggle, acting as the passive view for a Dagger-injected presenter. The presenter is
 * injected in onCreate and started from onViewCreated once initViews has bound every widget it
 * later drives. Taps on the tabs, the sort button and retry are forwarded to the presenter. It
 * calls back to set the adapter, move the tab highlight, change the sort icon and show loading,
 * message or network-error states. The message text, progress layout and retry button are state
 * shared by those callbacks, and the retry button's visibility is what isViewReady reports.
 */
package com.ralrono.dailymenu.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.common.BaseFragment;
import com.ralrono.dailymenu.component.DaggerDailyMenuComponent;
import com.ralrono.dailymenu.component.DailyMenuModule;
import com.ralrono.dailymenu.contract.menu2.DailyMenuView2;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter2;
import com.ralrono.listener.HidingScrollListener;
import com.ralrono.utils.AppUtils2;

public class DailyMenu extends BaseFragment implements View.OnClickListener, DailyMenuView2
{
    /**
     * Filled by the inject call in onCreate and null until then, so every lifecycle method that
     * uses it depends on onCreate having run first.
     */
    protected DailyMenuPresenter2 presenter;

    private TextView tvMsg, tvRetry;
    private RelativeLayout progressLayout;
    private RecyclerView recyclerView;
    private View layoutFilter;
    private ImageView ivPriceSort;
    private TextView tvTabAll, tvTabVeg, tvTabNonVeg, tvPriceSort;
    private View llTabPrice;
    /**
     * Left, top, right and bottom padding of the All tab, in that order, captured once in
     * initViews and reused for all three tabs by resetTabPadding.
     */
    private int tabPaddings[];

    @Override public Activity getHostActivity()
    {
        return super.getActivity();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Builds the feature component on top of the app-wide component and injects presenter; the
        // module is given this fragment instance.
        DaggerDailyMenuComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .dailyMenuModule(new DailyMenuModule(this))
                .build().inject(this);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_daily_menu, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before initialize because the presenter may call straight back into
        // setAdapter, the tab methods or the loading methods, which all dereference these fields.
        initViews(view);
        presenter.initialize(savedInstanceState, getArguments());
    }

    private void initViews(View view)
    {
        layoutFilter = view.findViewById(R.id.layoutFilter);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvRetry = (TextView) view.findViewById(R.id.tvRetry);
        tvRetry.setOnClickListener(this);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        // Restyles the shared progress layout in code: transparent background, no padding and
        // horizontal centring, replacing what the layout file set.
        progressLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        progressLayout.setPadding(0, 0, 0, 0);
        progressLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new HidingScrollListener()
        {
            @Override public void onHide()
            {
                // Slides the filter bar up by its measured height so it leaves the top edge
                // completely; the height is read at hide time, so a bar that has not been laid out
                // yet moves by 0.
                layoutFilter.animate()
                        .translationY(-layoutFilter.getHeight())
                        .setInterpolator(new AccelerateInterpolator(2))
                        .start();
            }

            @Override public void onShow()
            {
                // Brings the bar back to zero translation, its resting position under the top
                // edge.
                layoutFilter.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2));
            }
        });
        // Only the bottom padding is replaced, with a 120dp dimension; the other three sides keep
        // the values from the layout.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                getActivity().getResources().getDimensionPixelSize(R.dimen.padding_120dp));
        tvTabAll = (TextView) view.findViewById(R.id.tv_tab_all);
        tvTabVeg = (TextView) view.findViewById(R.id.tv_tab_veg);
        tvTabNonVeg = (TextView) view.findViewById(R.id.tv_tab_non_veg);
        llTabPrice = view.findViewById(R.id.ll_tab_price);
        tvPriceSort = (TextView) view.findViewById(R.id.tv_price_sort);
        ivPriceSort = (ImageView) view.findViewById(R.id.iv_price_sort);
        // Captured before any tab background is changed, so these are the layout's original
        // paddings.
        tabPaddings = new int[4];
        tabPaddings[0] = tvTabAll.getPaddingLeft();
        tabPaddings[1] = tvTabAll.getPaddingTop();
        tabPaddings[2] = tvTabAll.getPaddingRight();
        tabPaddings[3] = tvTabAll.getPaddingBottom();
        tvTabAll.setOnClickListener(this);
        tvTabVeg.setOnClickListener(this);
        tvTabNonVeg.setOnClickListener(this);
        llTabPrice.setOnClickListener(this);
    }

    @Override public void onResume()
    {
        super.onResume();
        presenter.onResume();
    }

    /**
     * Public entry for re-sorting from outside the fragment; it goes through presenter.applySort,
     * unlike the retry button, which calls presenter.reload.
     */
    public void reload()
    {
        presenter.applySort(false);
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        // Runs after super, so the presenter's filter is reset once the view hierarchy is being
        // torn down.
        presenter.resetFilter();
    }

    @Override public FragmentManager obtainFragmentManager()
    {
        return getFragmentManager();
    }

    @Override public void showLoading()
    {
        super.showLoading();
    }

    @Override public void hideLoading()
    {
        super.hideLoading();
    }

    @Override public void onClick(View view)
    {
        // Dispatches by view id to the matching presenter action; clicks from any other id are
        // ignored.
        switch (view.getId())
        {
            case R.id.tv_tab_all:
                presenter.filterAll();
                break;
            case R.id.ll_tab_price:
                presenter.onSortClick();
                break;
            case R.id.tv_tab_non_veg:
                presenter.filterNonVeg();
                break;
            case R.id.tv_tab_veg:
                presenter.filterVeg();
                break;
            case R.id.tvRetry:
                presenter.reload();
                break;
        }
    }

    @Override public void setAdapter(RecyclerView.Adapter adapter)
    {
        recyclerView.setAdapter(adapter);
    }

    @Override public void showLoading2()
    {
        // Only this method hides the retry button. Calling it is therefore what makes isViewReady
        // true again after showNetworkError.
        tvMsg.setVisibility(View.GONE);
        tvRetry.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override public void hideLoading2()
    {
        progressLayout.setVisibility(View.GONE);
    }

    @Override public void showMessage(String title, String message)
    {
        // Messages are forwarded only while the fragment is attached to a HomeActivity host; with
        // any other host they are silently dropped.
        if (isAdded() && getActivity() != null && getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).showMessage(title, message);
    }

    @Override public void showError(String error)
    {
        // The isAdded guard turns presenter callbacks that arrive after the fragment has detached
        // into no-ops.
        if (isAdded())
        {
            hideLoading2();
            tvMsg.setText(error);
            setMessageVisibility(View.VISIBLE);
        }
    }

    @Override public void showContent()
    {
        // Hides only the message text; the progress layout and the retry button keep whatever
        // state they had.
        setMessageVisibility(View.GONE);
    }

    /**
     * The only message state that also shows the retry button; isViewReady reports that button's
     * state.
     */
    @Override public void showNetworkError()
    {
        if (!isAdded())
            return;
        // Unlike showError, this hides the progress layout directly instead of going through
        // hideLoading2, then shows the retry button.
        tvMsg.setVisibility(View.VISIBLE);
        tvMsg.setText(getActivity().getString(R.string.internet_error_msg));
        progressLayout.setVisibility(View.GONE);
        tvRetry.setVisibility(View.VISIBLE);
    }

    @Override public void showSelectFilter()
    {
        if (isAdded())
        {
            hideLoading2();
            tvMsg.setText(R.string.msg_select_other_filter);
            setMessageVisibility(View.VISIBLE);
        }
    }

    @Override public void showNoMenu()
    {
        if (isAdded())
        {
            hideLoading2();
            tvMsg.setText(R.string.msg_no_available_menu);
            setMessageVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the message text alone; the retry button and the progress layout are left untouched.
     */
    public void setMessageVisibility(int visibility)
    {
        tvMsg.setVisibility(visibility);
    }

    @Override public boolean isViewReady()
    {
        return tvRetry.getVisibility() != View.VISIBLE;
    }

    @Override public void selectVegTab()
    {
        // Each select method marks one tab as selected and the other two as unselected, then calls
        // resetTabPadding because the background has just changed.
        tvTabAll.setBackgroundResource(R.drawable.veg_non_veg_tab_unselected);
        tvTabAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        tvTabNonVeg.setBackgroundResource(R.drawable.veg_non_veg_tab_unselected);
        tvTabNonVeg.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        tvTabVeg.setBackgroundResource(R.drawable.veg_non_veg_tab_selected);
        tvTabVeg.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        resetTabPadding();
    }

    @Override public void selectNonVegTab()
    {
        tvTabAll.setBackgroundResource(R.drawable.veg_non_veg_tab_unselected);
        tvTabAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        tvTabVeg.setBackgroundResource(R.drawable.veg_non_veg_tab_unselected);
        tvTabVeg.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        tvTabNonVeg.setBackgroundResource(R.drawable.veg_non_veg_tab_selected);
        tvTabNonVeg.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        resetTabPadding();
    }

    @Override public void selectAllTab()
    {
        tvTabVeg.setBackgroundResource(R.drawable.veg_non_veg_tab_unselected);
        tvTabVeg.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        tvTabNonVeg.setBackgroundResource(R.drawable.veg_non_veg_tab_unselected);
        tvTabNonVeg.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        tvTabAll.setBackgroundResource(R.drawable.veg_non_veg_tab_selected);
        tvTabAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        resetTabPadding();
    }

    @Override public void enablePriceSort()
    {
        // A disabled price tab delivers no clicks to onClick, so presenter.onSortClick is
        // unreachable until this runs again; the label colour shows which state is active.
        llTabPrice.setEnabled(true);
        tvPriceSort.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
    }

    @Override public void disablePriceSort()
    {
        llTabPrice.setEnabled(false);
        tvPriceSort.setTextColor(ContextCompat.getColor(getActivity(), R.color.location_text_color));
    }

    // Re-applies the tab paddings saved in initViews after a background change on older devices
    private void resetTabPadding()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            tvTabAll.setPadding(tabPaddings[0], tabPaddings[1], tabPaddings[2], tabPaddings[3]);
            tvTabVeg.setPadding(tabPaddings[0], tabPaddings[1], tabPaddings[2], tabPaddings[3]);
            tvTabNonVeg.setPadding(tabPaddings[0], tabPaddings[1], tabPaddings[2], tabPaddings[3]);
        }
    }

    @Override public void applyDefaultSort(boolean showToast)
    {
        // Each sort method always updates the icon but shows the toast only when showToast is
        // true, so the presenter can restore the icon silently.
        ivPriceSort.setImageResource(R.drawable.sort_default);
        if (showToast)
        {
            AppUtils2.showStyledToast(getActivity().getString(R.string.msg_sorting_disabled),
                    getActivity(), false, R.color.success_msg_bg);
        }
    }

    @Override public void applyHighToLowSort(boolean showToast)
    {
        ivPriceSort.setImageResource(R.drawable.sort_high_to_low);
        if (showToast)
        {
            AppUtils2.showStyledToast(getActivity().getText(R.string.msg_price_high_to_low),
                    getActivity(), false, R.color.success_msg_bg);
        }
    }

    @Override public void applyLowToHighSort(boolean showToast)
    {
        ivPriceSort.setImageResource(R.drawable.sort_low_to_high);
        if (showToast)
        {
            AppUtils2.showStyledToast(getActivity().getText(R.string.msg_price_low_to_high),
                    getActivity(), false, R.color.success_msg_bg);
        }
    }
}
