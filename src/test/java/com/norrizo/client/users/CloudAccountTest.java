package com.norrizo.client.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.norrizo.client.AppDriver;
import com.norrizo.client.CuHome;
import com.norrizo.client.R;
import com.norrizo.stub.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The cloud account of a user ("external services"): sign up, sign in and password reset at the account service. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

	CuHome home;
	CloudStandIn cloud;
	AppDriver app;
	Activity details;

	@Before
	public void start() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		cloud = new CloudStandIn(home.cu);
		cloud.start();
		app = home.start();
		ListView menu = app.activity.findViewById(R.id.menuListView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if ("Users".equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
		app.settle();
		app.tap("Dana");
		details = app.activity;
		app.tap("Services");
		assertTrue(app.screenTexts().contains("Account status: Disabled"));
	}

	@After
	public void stop() {
		if (cloud != null) cloud.stop();
		if (home != null) home.stop();
	}

	/** Closes the login screen as its dialog's button does, and hands its result to the services tab as the platform does. */
	private void closeLogin() {
		Activity login = app.activity;
		app.tap("OK");
		assertTrue(login.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
		shadowOf(details).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		app.activity = details;
	}

	@Test
	public void signsUpThenSignsInAndTheAccountAppears() throws Exception {
		app.tap("Enable external services");
		app.type("[passwordTextField]", "secret123");
		app.type("[confirmPasswordTextField]", "secret123");
		app.tap("[signUpButton]");
		assertTrue(app.waitFor("Action required", 5000));
		closeLogin();
		assertTrue(app.waitFor("Account status: Enabled", 5000));
		app.until(() -> "Successfully Enabled Account ".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Successfully Enabled Account ", ShadowToast.getTextOfLatestToast());
		assertTrue(home.cu.handle("GUSR", 1).contains("\"type\":\"NorriZo\""));
		assertEquals("secret123", cloud.accounts.get("dana@home.example"));

		app.tap("Disable external services");
		assertTrue(app.waitFor("Account status: Disabled", 5000));
		app.until(() -> "Successfully Disabled Account ".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Successfully Disabled Account ", ShadowToast.getTextOfLatestToast());
		assertTrue(home.cu.handle("GUSR", 1).contains("\"accounts\":[]"));
		app.tap("Enable external services");
		app.tap("Already have an account? Sign in");
		app.type("[passwordTextField]", "wrong1234");
		app.tap("[signInButton]");
		app.until(() -> "Sign in failed".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
		app.type("[passwordTextField]", "secret123");
		app.tap("[signInButton]");
		assertTrue(app.waitFor("External services enabled", 5000));
		closeLogin();
		assertTrue(app.waitFor("Account status: Enabled", 5000));
	}

	@Test
	public void aDuplicateSignUpIsRefusedAndAPasswordResetIsSent() throws Exception {
		cloud.accounts.put("dana@home.example", "old12345");
		app.tap("Enable external services");
		app.type("[passwordTextField]", "secret123");
		app.type("[confirmPasswordTextField]", "secret123");
		app.tap("[signUpButton]");
		app.until(() -> "This user already exists".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("This user already exists", ShadowToast.getTextOfLatestToast());

		app.tap("Already have an account? Sign in");
		app.tap("[forgotPassword]");
		assertTrue(app.waitFor("Forgot password", 5000));
		assertTrue(cloud.resets.contains("dana@home.example"));
	}
}
