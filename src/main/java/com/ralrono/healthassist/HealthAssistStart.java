/*
 * Intro screen for the health assistant: it shows the "HeaderTitle" argument in the host
 * activity's header and, on the get-started tap, replaces the activity's content frame with
 * HealthAssistTab, passing the same title on. The replace goes on the back stack, so Back returns
 * here, and the tap is reported through RalronoApp.trackEvent.
 */
package com.ralrono.healthassist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;

public class HealthAssistStart extends Fragment implements View.OnClickListener {
    private String headerTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health_assist, container, false);

        TextView tvStart = (TextView) v.findViewById(R.id.tv_get_started);
        tvStart.setOnClickListener(this);

        Bundle bundle = getArguments();
        // Without arguments the header is left as is and headerTitle stays null, which is then
        // passed on to HealthAssistTab.
        if(bundle != null){
            headerTitle = bundle.getString("HeaderTitle");
            // The two host activities take the same values in opposite argument order.
            if(getActivity() instanceof QuickView){
                ((QuickView)getActivity()).setHeaderTitle(headerTitle,false);
            }else if(getActivity() instanceof HomeActivity){
                ((HomeActivity)getActivity()).setHeaderTitle(false,headerTitle);
            }
        }


        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_started:

                Fragment scheduleFragment = new HealthAssistTab();
                Bundle bundle = new Bundle();
                bundle.putString("HeaderTitle",headerTitle);
                scheduleFragment.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, scheduleFragment)
                        .addToBackStack((String) null)
                        .commit();

                ((RalronoApp)getActivity().getApplication()).trackEvent(headerTitle,"button",headerTitle+"start",headerTitle+"start",25L);

                break;
            default:


        }
    }
}
