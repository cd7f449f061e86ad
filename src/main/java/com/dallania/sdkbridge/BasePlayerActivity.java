/*
 * Hosts a Unity player and bridges it to pluggable SDK agents for accounts, payments, ads and
 * channel features. onCreate loads SdkConfig and starts a background thread that builds one list
 * per agent category. That thread adds a do-nothing agent to any empty category, merges all lists
 * into agents and then tells Unity through sendMessage. Activity lifecycle and input events go to
 * every agent's lifeCycleCallback after the superclass handles them, and the call* methods fan out
 * to the matching category. Static fields hold the current activity and the merged player data so
 * agents can read them.
 */
package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dallania.privacy.PrivacySDK;
import com.dallania.sdkbridge.account.BaseAccountAgent;
import com.dallania.sdkbridge.ad.BaseAdAgent;
import com.dallania.sdkbridge.audio.BaseAudioFocusAgent;
import com.dallania.sdkbridge.audio.IAudioFocusAgent;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.config.UserInfo;
import com.dallania.sdkbridge.order.OldOrderManager;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.report.BaseSpecialAgent;
import com.dallania.sdkbridge.util.AgentFinder;
import com.dallania.sdkbridge.util.JacksonUtil;
import com.dallania.sdkbridge.util.LogUtil;
import com.dallania.sdkbridge.util.NativeUtil;
import com.dallania.sdkbridge.util.PermissionUtil;
import com.dallania.sdkbridge.util.SPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class BasePlayerActivity extends UnityPlayerActivity implements IAudioFocusAgent {
	/**
	 * Set in onCreate before agent creation starts, so code running on the agent thread can
	 * already reach the activity.
	 */
	public static BasePlayerActivity mActivity = null;
	private final static String GameObjectTag = "AgentHub";
	/**
	 * Shared player record; mergeUserInfo only ever overwrites its fields with non-empty values,
	 * so it accumulates data across calls.
	 */
	public static UserInfo userInfo = new UserInfo();
	/**
	 * Gate read by callCanShowExitDialog; it stays false unless set from outside this class.
	 */
	public static boolean canShowExitDialog = false;
	protected ArrayList<BaseAccountAgent> accountAgents = new ArrayList<>();
	protected ArrayList<BasePayAgent> payAgents = new ArrayList<>();
	protected ArrayList<BaseAdAgent> adAgents = new ArrayList<>();
	protected ArrayList<BaseSpecialAgent> specialAgents = new ArrayList<>();
	// Filled on the agent thread while the UI thread iterates it, so it is copy-on-write.
	protected CopyOnWriteArrayList<AndroidAgent> agents = new CopyOnWriteArrayList<>();
	protected BaseAudioFocusAgent audioFocusAgent;

	protected HashSet<LifeCycleCallback> lifeCycles = new HashSet<>();
	/**
	 * Returns the first account agent in the order AgentFinder gave them, or null while the list
	 * is still the initial empty one, before createAgents has replaced it.
	 */
	public BaseAccountAgent getDefaultAccountAgent(){
		if(accountAgents.isEmpty()){
			return null;
		}
		return accountAgents.get(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Configuration is loaded before the agent thread starts, so agents created there can read
		// it.
		SdkConfig.getInstance().load(this);

		mActivity = this;
		LogUtil.ReadLogConfig(this);//读取日志配置

		// Agents are built off the UI thread, so lifecycle callbacks that arrive first iterate an
		// empty agents list and reach no agent; Unity learns the agents are ready from the
		// recvAndroidAgentCreated message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				createAgents();
			}
		}).start();
		// Runs on every create and overwrites the stored android_id, so the lazy fetch in
		// getAndroidID only applies when this write stored an empty value.
		setAndroidIDByFirst();
	}

	/**
	 * Initialises every agent in merged order (account, pay, ad, special) with an empty app id; it
	 * does nothing if createAgents has not filled the list yet.
	 */
	public void callInitSdk(){
		for (final AndroidAgent agent : agents) {
			agent.init("");
		}
	}
	
	public void createAgents(){
		// Each category field is replaced by the found list; when that list is empty, a
		// placeholder is added whose methods do nothing and whose isPayable returns false, so the
		// category has at least one entry.
		payAgents = AgentFinder.getAgents(BasePayAgent.class);
		if(payAgents.isEmpty())
			payAgents.add(new BasePayAgent(){

				@Override
				public void onUnPayable(String productId) {

				}

				@Override
				public boolean isPayable(String productId) {
					return false;
				}


				@Override
				public void doPay(String productId,String productName,String price, String orderNo, String orderInfo) {

				}

				@Override
				public void callConfirmPaySuccess(String orderNo) {

				}

				@Override
				public void init(String appId) {

				}
			});

		adAgents = AgentFinder.getAgents(BaseAdAgent.class);
		// Same fallback for ads: callIsAdReady on the placeholder always returns false.
		if(adAgents.isEmpty())
			adAgents.add(new BaseAdAgent(){

				@Override
				public void callEntryAdScenario(String scenarioId, String adPlacement) {

				}

				@Override
				public boolean callIsAdReady(String adType, String adPlacement) {
					return false;
				}

				@Override
				public void callSetAdPersonalized(boolean isOn) {

				}

				@Override
				public void callLoadAd(String adType, String adPlacement) {

				}

				@Override
				public void callLoadAllAd(String adType) {

				}

				@Override
				public void callShowAd(String adType, String adPlacement) {

				}

				@Override
				public void init(String appId) {

				}
			});

		accountAgents = AgentFinder.getAgents(BaseAccountAgent.class);
		// Fallback account agent, which also keeps getDefaultAccountAgent from returning null once
		// this method has run.
		if(accountAgents.isEmpty())
			accountAgents.add(new BaseAccountAgent() {
				@Override
				public void callVisitorBindAccount(String params) {

				}

				@Override
				public void callLogin(String params) {

				}

				@Override
				public void callSwitchUser(String params) {

				}

				@Override
				public void callLogout(String params) {

				}

				@Override
				public void init(String appId) {

				}
			});

		specialAgents = AgentFinder.getAgents(BaseSpecialAgent.class);
		// Fallback special agent; its overridden methods do nothing, so the call* loops further
		// down still run without effect.
		if(specialAgents.isEmpty())
			specialAgents.add(new BaseSpecialAgent(){

				@Override
				public void callEnterServer() {

				}

				@Override
				public void callCreateRole() {

				}

				@Override
				public void callCustomerService(String customerService) {

				}

				@Override
				public void callPrivacyAgree() {

				}

				@Override
				public void callShowExitDialog() {

				}

				@Override
				public void callReview() {

				}

				@Override
				public void init(String appId) {

				}
			});

		// Merge order fixes the order in which lifecycle events, callInitSdk and the name lookups
		// see agents: account, pay, ad, then special.
		agents.addAll(accountAgents);
		agents.addAll(payAgents);
		agents.addAll(adAgents);
		agents.addAll(specialAgents);

		// Iterating a copy-on-write list walks a snapshot, so removing inside the loop does not
		// throw; each null met in the snapshot removes one null entry.
		for (AndroidAgent agent : agents) {
			if(agent==null) agents.remove(agent);
		}


		// Assigned last, so the audio methods below work only after createAgents has finished.
		audioFocusAgent = new BaseAudioFocusAgent(){};

		// Sent once everything above is in place, with an empty payload, to the GameObject named
		// by GameObjectTag.
		sendMessage("recvAndroidAgentCreated","");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onNewIntent(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onDestroy();
            }
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onPause();
            }
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//华为车机渠道下恢复窗口焦点
		if(isHuaweiCarChannel()){
			mUnityPlayer.windowFocusChanged(true);
		}
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onResume();
            }
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onStart();
            }
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onRestart();
            }
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onStop();
            }
		}
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionUtil handles the result before any agent sees it.
		PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unity is notified with an empty payload before agents receive the new configuration.
		sendConfigurationChanged("");
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onConfigurationChanged(newConfig);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onActivityResult(requestCode, resultCode, data);
            }
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onWindowFocusChanged(hasFocus);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onSaveInstanceState(outState);
			}
		}
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onBackPressed();
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onAttachedToWindow();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Agents only observe the event: their return values are ignored and the superclass result
		// decides whether it was consumed.
		for (final AndroidAgent agent : agents) {
			if(agent.lifeCycleCallback!=null){
				agent.lifeCycleCallback.dispatchTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void callEnterServer(String jsonData){
		// Player data is merged first so special agents read the updated userInfo when notified;
		// the three methods below keep the same order.
		mergeUserInfo(JacksonUtil.userInfoDataBind(jsonData));

        for (final BaseSpecialAgent agent : specialAgents) {
            agent.callEnterServer();
        }
    }
	
	public void callCreateRole(String jsonData){
		mergeUserInfo(JacksonUtil.userInfoDataBind(jsonData));

        for (final BaseSpecialAgent agent : specialAgents) {
            agent.callCreateRole();
        }
    }
	
	public void callEnterGame(String jsonData){
		mergeUserInfo(JacksonUtil.userInfoDataBind(jsonData));
		for (final BaseSpecialAgent agent : specialAgents) {
			agent.callEnterGame();
		}
	}
	
	public void callRoleLevelUp(String jsonData){
		mergeUserInfo(JacksonUtil.userInfoDataBind(jsonData));
		for (final BaseSpecialAgent agent : specialAgents) {
			agent.callRoleLevelUp();
		}
	}

	/**
	 * Copies only non-empty fields, so a partial update keeps older values and an empty string
	 * cannot clear a field: with RoleLevel "5" and ServerId "s1" stored, input RoleLevel "6" and
	 * ServerId "" leaves RoleLevel "6" and ServerId "s1". Null input changes nothing.
	 */
	private void mergeUserInfo(UserInfo data){
		if(data==null) return;
		if(!TextUtils.isEmpty(data.UserId)){
			userInfo.UserId = data.UserId;
		}
		if(!TextUtils.isEmpty(data.UserName)){
			userInfo.UserName = data.UserName;
		}
		if(!TextUtils.isEmpty(data.RoleId)){
			userInfo.RoleId = data.RoleId;
		}
		if(!TextUtils.isEmpty(data.RoleName)){
			userInfo.RoleName = data.RoleName;
		}
		if(!TextUtils.isEmpty(data.ServerId)){
			userInfo.ServerId = data.ServerId;
		}
		if(!TextUtils.isEmpty(data.ServerName)){
			userInfo.ServerName = data.ServerName;
		}
		if(!TextUtils.isEmpty(data.RoleLevel)){
			userInfo.RoleLevel = data.RoleLevel;
		}
		if(!TextUtils.isEmpty(data.Extra)){
			userInfo.Extra = data.Extra;
		}
		if(!TextUtils.isEmpty(data.ThirdPartyUserId)){
			userInfo.ThirdPartyUserId = data.ThirdPartyUserId;
		}
	}
	
	public String callGetChannelId(){
		// The first special agent returning a non-empty id wins, in list order; the empty string
		// means none did. callGetChannelTag follows the same rule.
		for (final BaseSpecialAgent agent : specialAgents) {
			String channelId = agent.callGetChannelId();
			if(!TextUtils.isEmpty(channelId)){
				return channelId;
			}
		}
		return "";
	}
	
	public String callGetChannelTag(){
		for (final BaseSpecialAgent agent : specialAgents) {
			String channelTag = agent.callGetChannelTag();
			if(!TextUtils.isEmpty(channelTag)){
				return channelTag;
			}
		}
		return "";
	}

	public String callGetProduct(){
		return Build.PRODUCT;
	}

	public void callShowPrivacy(){
		PrivacySDK.getInstance().showPrivacy(UnityPlayer.currentActivity);
	}

	/**
	 * A JSONException is printed and turned into an empty string, so callers never see the
	 * exception.
	 */
	public String callGetPrivacyJsonInfo(String key){
		try {
			return PrivacySDK.getInstance().getPrivacyJsonInfo(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String callGetProtocolsJson(){
		return PrivacySDK.getInstance().getProtocolsJson(UnityPlayer.currentActivity);
	}

	/**
	 * When the flag is set every special agent is asked to show its exit dialog and true is
	 * returned; otherwise no agent is called and false is returned.
	 */
	public boolean callCanShowExitDialog(){
		if(canShowExitDialog){
		    for (final BaseSpecialAgent agent : specialAgents) {
				agent.callShowExitDialog();
            }
        }
        return canShowExitDialog;
	}

	
	public void sendConfigurationChanged(String jsonData){
		sendMessage("recvConfigurationChanged", jsonData);
	}
	
	public void sendOnCreate(String jsonData){
		sendMessage("recvOnCreate", jsonData);
	}
	
	public void sendConfirmExit(String jsonData){
		sendMessage("recvConfirmExit",jsonData);
	}
	/**
	 * Posted to the UI thread so it can be called from other threads; the context is
	 * UnityPlayer.currentActivity rather than this instance.
	 */
	public void toast(final String message) {
		runOnUiThread(() -> {
			Toast.makeText(UnityPlayer.currentActivity,
					message, Toast.LENGTH_SHORT).show();
		});
	}

	/**
	 * Same as above, but shows the text of a string resource id.
	 */
	public void toast(final int res) {
		runOnUiThread(() -> {
			Toast.makeText(UnityPlayer.currentActivity,
					res, Toast.LENGTH_SHORT).show();
		});
	}

	// 获取androidid
	public static String getAndroidID() {
		//获取到本地sharedPerferences存储的id值
		//如果本地没有则或取一个id，然后存储到本地sharedPerferences中
		String id = (String) SPUtil.get(UnityPlayer.currentActivity, "android_id", "");
		// Only an empty cached value triggers a fresh read from Settings.Secure, which is then
		// cached under the same key.
		if(TextUtils.isEmpty(id)){
			//仅当读取到为空时才去获取
			id = android_id();
			//存入sharedPerferences中
			SPUtil.put(UnityPlayer.currentActivity, "android_id", id);
		}
		return id;
	}
	private static String android_id() {
		return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	private void setAndroidIDByFirst(){
		String android_id = android_id();
		SPUtil.put(UnityPlayer.currentActivity, "android_id", android_id);
	}

	/**
	 * Static so agents can post to Unity without an activity reference; every message goes to the
	 * AgentHub GameObject, and methodName names the method called on it.
	 */
	public static void sendMessage(String methodName, String message){
		UnityPlayer.UnitySendMessage(GameObjectTag, methodName, message);
	}

	/**
	 * Matches on the runtime class's fully qualified name, so the anonymous placeholders from
	 * createAgents match only their generated names; returns the first agent not yet linked, or
	 * null.
	 */
	public AndroidAgent getUnlinkAgent(String name) {
		for(final AndroidAgent agent:agents){
			if(agent.getClass().getName().equals(name) && !agent.isLinked()){
				return agent;
			}
		}
		return null;
	}

	/**
	 * Like getUnlinkAgent but ignores link state and returns the first name match.
	 */
	public AndroidAgent getAgent(String name) {
		for(final AndroidAgent agent:agents){
			if(agent.getClass().getName().equals(name)){
				return agent;
			}
		}
		return null;
	}

	@Override
	public BaseAudioFocusAgent getAudioFocusAgent() {
		return audioFocusAgent;
	}

	@Override
	public void callInitAudioFocusAgent(){
		// Each audio method here logs and delegates to audioFocusAgent, which is null until
		// createAgents has run.
		LogUtil.Log("AudioTest","调用了Activity的initAudioFocusAgent");
		getAudioFocusAgent().callInitAudioFocusAgent();
	}

	@Override
	public boolean callRequestAudioFocus(){
		LogUtil.Log("AudioTest","调用了Activity的requestAudioFocus");
		return getAudioFocusAgent().callRequestAudioFocus();
	}

	@Override
	public void callAbandonAudioFocus(){
		LogUtil.Log("AudioTest","调用了Activity的abandonAudioFocus");
		getAudioFocusAgent().callAbandonAudioFocus();
	}

	@Override
	public void onAudioFocusResult(String s) {
		LogUtil.Log("AudioTest","调用了Activity的onAudioFocusResult,参数为："+s);
		getAudioFocusAgent().onAudioFocusResult(s);
	}


	public String callGetOldHistoryOrderList(){
		return OldOrderManager.getOrderList();
	}

	/**
	 * Stores the version under game_version in shared preferences; callGetGameVersion obtains its
	 * value from NativeUtil.
	 */
	public void callSetGameVersion(String version){
		LogUtil.Log("test","调用了设置游戏版本号，版本号为："+version);
		SPUtil.put(UnityPlayer.currentActivity, "game_version", version);
	}
	public String callGetGameVersion(){
		String version = NativeUtil.getGameVersion(UnityPlayer.currentActivity);
		LogUtil.Log("test","调用了设置游戏版本号，版本号为："+version);
		return version;
	}

	/**
	 * Caches only a positive answer; a negative result re-reads the config on each call.
	 */
	private boolean isHWCar;
	private boolean isHuaweiCarChannel(){
		if(isHWCar){
			return true;
		}
		String channels = SdkConfig.getInstance().preReadParam("HWCarPackages",UnityPlayer.currentActivity);
		// Substring match on the configured text: a value such as "com.a.game,com.b.game" matches
		// package com.a.game, and so would any listed name that merely contains the package name.
		if(channels.contains(getPackageName())){
			isHWCar = true;
			return true;
		}
		return false;
	}
}
