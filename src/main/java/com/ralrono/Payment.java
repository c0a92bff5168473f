/*
 * Hosts a PaymentFragment in content_frame, adding it only when the launching intent carries
 * extras, which become its arguments. The back key goes to the fragment's navigateBack2 instead of
 * the default handling.
 */
package com.ralrono;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralrono.payment.view.PaymentFragment;

public class Payment extends AppCompatActivity{


    private PaymentFragment paymentFragment;


    @Override
    protected void onCreate(Bundle savedInstanceData){
        super.onCreate(savedInstanceData);
        setContentView(R.layout.activity_payment);
        Bundle extras= getIntent().getExtras();
        paymentFragment =new PaymentFragment();
        if(extras!=null){
            paymentFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, paymentFragment).commit();
        }
    }

    @Override
    public void onBackPressed(){
        paymentFragment.navigateBack2();
    }

}
