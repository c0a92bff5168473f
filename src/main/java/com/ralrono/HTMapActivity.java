/*
 * Shows a DraneTec map fragment for one task and closes itself when the first reported action
 * reaches the completed status. The task id and valid_runner flag come from the launching intent
 * on first creation and from saved state after that. onSaveInstanceState writes both back under
 * the same keys. The private adapter answers the map's call-button query from validRunner.
 * onDestroy detaches the callback and calls DraneTec.removeActions. onStart and onStop store a
 * visibility flag under this class's own preference key.
 */
package com.ralrono;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.Logger;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.DraneTecMapFragment;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.models.Action;

import java.util.List;

public class HTMapActivity extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();
    private DraneTecMapFragment mapFragment;
    private boolean validRunner;
    private String taskId = null;

    /**
     * Only the first action in the list is inspected; String.valueOf turns a null status into
     * "null", which matches no case. The isFinishing check keeps a second completed update during
     * teardown from calling finish again.
     */
    private MapFragmentCallback fragmentCallback = new MapFragmentCallback(){
        @Override
        public void onActionStatusChanged(List<String> actionIDs, List<Action> action) {
            super.onActionStatusChanged(actionIDs, action);
            if(action!=null && !action.isEmpty()){
                switch (String.valueOf(action.get(0).getStatus())){
                    case "completed":
                        if(!isFinishing()) {
                            finish();
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_htmap);

        // A failure in screen tracking is logged and never stops the map from loading.
        try{RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_track_order_map);
        }catch (Exception e){
            Logger.e(tag, String.valueOf(e), e);
        }

        if(savedInstanceState==null){
            try{
                // With no extras bundle this line throws NullPointerException, and the catch
                // leaves taskId null and validRunner false; with a bundle but no key, the defaults
                // "" and false apply.
                taskId = getIntent().getExtras().getString("task_id","");
                validRunner = getIntent().getExtras().getBoolean("valid_runner",false);
            }catch (Exception e){
                Logger.e(tag, String.valueOf(e.getMessage()));
                validRunner = false;
            }
        }else{
            try{
                taskId = savedInstanceState.getString("task_id","");
                validRunner = savedInstanceState.getBoolean("valid_runner",false);
            }catch (Exception e){
                Logger.e(tag, String.valueOf(e.getMessage()));
                validRunner = false;
            }
        }

        // Expects the layout to contain the htMapfragment fragment; the adapter and callback are
        // attached on every creation, including after a restore.
        mapFragment = (DraneTecMapFragment) getSupportFragmentManager().findFragmentById(R.id.htMapfragment);
        mapFragment.setHTMapAdapter(new TrackingMapAdapter(this));
        mapFragment.setMapFragmentCallback(fragmentCallback);
    }

    @Override
    protected void onStart(){
        super.onStart();
        AppPreferences.getInstance(this).put(HTMapActivity.class.getSimpleName() + "_visible", true);
    }

    @Override
    protected void onStop(){
        super.onStop();
        AppPreferences.getInstance(this).put(HTMapActivity.class.getSimpleName() + "_visible", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        outState.putBoolean("valid_runner",validRunner);
        outState.putString("task_id",taskId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag = true;
        switch (menuitem.getItemId()){
            case 16908332:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(tag,"onDestroy");
        mapFragment.setMapFragmentCallback(null);
        DraneTec.removeActions(null);
    }

    private class TrackingMapAdapter extends DraneTecMapAdapter{
        TrackingMapAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean showCallButtonForActionID(DraneTecMapFragment mapFragment, String actionID){
            // Read each time the map asks, so the call button shows for every action id only when
            // validRunner was true at creation.
            return validRunner;
        }

        @Override
        public boolean disableEditExpectedPlaceForActionID(DraneTecMapFragment mapFragment, String actionID){
            // Turns off editing of the expected place for every action id.
            return true;
        }
    }

}
