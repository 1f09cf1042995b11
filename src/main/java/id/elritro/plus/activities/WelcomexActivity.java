/*
 * Plain sign-in screen without the intro pager: three buttons open the login, registration and
 * Facebook login screens over it, and back hides the app task.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import id.elritro.plus.R;

public class WelcomexActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomex);
        // Binding attaches the click handlers below; without it none of the buttons react.
        ButterKnife.bind(this);

	}
	
	
	/**
     * Handle Button Event
     */
    @OnClick(R.id.btnSignIn)
    public void btnSignIn() {
    	Intent data = new Intent(this,ActivityLogin.class);
    	startActivity(data);

    }
	
    @OnClick(R.id.btnSignUp)
    public void btnSingUp() {
    	Intent data = new Intent(this,RegisterActivity.class);
    	startActivity(data);
        
    }
    
    @OnClick(R.id.btnSignFacebook)
    public void btnSignFacebook() {
    	Intent data = new Intent(this,FBLoginActivity.class);
    	startActivity(data);
    }
    
	
	@Override
    public void onBackPressed() {
         // Back hides the task and finishes this screen instead of returning to a previous one.
         moveTaskToBack(true);
         finish();
    }
	
	@Override
	 public void onDestroy() {
	  super.onDestroy();
	 
	 }
}
