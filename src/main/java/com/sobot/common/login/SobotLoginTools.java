/*
 * Keeps one signed-in agent session (user entity, service info and API host) cached in memory and
 * mirrored in storage through the three db managers, and runs the network flows that create and
 * end that session. Each getter reloads its field from storage when the cached value is missing,
 * and each setter wipes the stored table before inserting, so storage holds at most one record of
 * each kind. A login gets a token, then getLoginUserInfo fetches and stores service info, then
 * doAccessToken may add an access token before setLoginUser saves the user. All results go back
 * only through SobotResultBlock callbacks.
 */
package com.sobot.common.login;

import android.content.Context;

import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.db.HostManager;
import com.sobot.common.login.db.LoginUserManager;
import com.sobot.common.login.db.ServiceInfoManager;
import com.sobot.common.login.model.HostModel;
import com.sobot.common.login.model.LoginUserEntity;
import com.sobot.common.login.model.ServiceFunctionVoModel;
import com.sobot.common.login.model.SobotCallBaseCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.login.permission.SobotPermissionManager;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.gson.reflect.TypeToken;
import com.sobot.network.apiUtils.SobotBaseCode;
import com.sobot.network.apiUtils.SobotHttpUtils;
import com.sobot.network.http.HttpBaseUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotSharedPreferencesUtil;
import com.sobot.utils.SobotStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton: the three fields are memory caches of what the db managers store, so
 * every caller sees the same session.
 */
public class SobotLoginTools {
    /**
     * Cached current user; getLoginUser also reloads it when the cached entity has no aid, not
     * only when it is null.
     */
    private LoginUserEntity user;
    /**
     * Cached service info; setServiceInfo and clearLoginInfo reset it, while setLoginUser(null)
     * clears only its stored copy.
     */
    private SobotServiceInfoModel mServiceInfoModel;
    /**
     * Cached host; clearLoginInfo touches neither this field nor the stored host, so a host chosen
     * before login is kept after logout.
     */
    private HostModel mHostModel;

    /**
     * Private so that the only instance is the one built by the holder class.
     */
    private SobotLoginTools() {
    }

    /**
     * Holder idiom: the JVM creates the instance when SobotLoginToolsHolder is first used, so the
     * first getInstance call builds it lazily with class-initialisation locking.
     */
    public static SobotLoginTools getInstance() {
        return SobotLoginToolsHolder.instance;
    }


    private static class SobotLoginToolsHolder {
        private static final SobotLoginTools instance = new SobotLoginTools();
    }


    /**
     * Falls back to LoginUserManager.getCurUser when the cache is empty or has no aid, and keeps
     * whatever that returns, so the result may still be null when nothing is stored.
     */
    public LoginUserEntity getLoginUser() {
        if (user == null || user.getAid() == null) {
            user = LoginUserManager.getInstance().getCurUser();
        }
        return user;
    }

    /**
     * Replaces the whole stored user table. A non-null user is stamped with the current time and
     * inserted; null acts as a local sign-out that also wipes the stored host and service info,
     * but the cached service info and host fields keep their values.
     */
    public void setLoginUser(LoginUserEntity user) {
        LoginUserManager.getInstance().deleteAll();
        this.user = user;
        if (this.user != null) {
            // This stamp overrides any login_time the login flows set earlier, and
            // checkExpiresToken measures the 12-hour window from it.
            this.user.setLogin_time(System.currentTimeMillis());
            LoginUserManager.getInstance().insert(this.user);
        } else {
            // Only the stored rows are removed here; mHostModel and mServiceInfoModel stay as they
            // were in memory.
            HostManager.getInstance().deleteAll();
            ServiceInfoManager.getInstance().deleteAll();
        }
    }

    /**
     * Lazy load from ServiceInfoManager; once a non-null value is cached, storage is not read
     * again until the field is reset.
     */
    public SobotServiceInfoModel getServiceInfo() {
        if (mServiceInfoModel == null) {
            mServiceInfoModel = ServiceInfoManager.getInstance().getInfo();
        }
        return mServiceInfoModel;
    }

    /**
     * Delete-then-insert keeps exactly one stored service-info record; getLoginUserInfo calls this
     * after every successful fetch.
     */
    public void setServiceInfo(SobotServiceInfoModel mServiceInfoModel) {
        ServiceInfoManager.getInstance().deleteAll();
        this.mServiceInfoModel = mServiceInfoModel;
        if (this.mServiceInfoModel != null) {
            ServiceInfoManager.getInstance().insert(this.mServiceInfoModel);
        } else {
            ServiceInfoManager.getInstance().deleteAll();
        }
    }

    /**
     * Lazy load from HostManager; the result is null when nothing is stored and setHostModel was
     * never called.
     */
    public HostModel getHostModel() {
        if (mHostModel == null) {
            mHostModel = HostManager.getInstance().getHost();
        }
        return mHostModel;
    }

    /**
     * Stores the host after appending a "text/" path segment to some hosts. The passed object is
     * changed in place through setHost, so the caller's HostModel also sees the new value.
     */
    public void setHostModel(HostModel mHostModel) {
        HostManager.getInstance().deleteAll();
        // The suffix is added when the host contains the test-branch marker, or contains one of
        // the two listed API hosts without its "/text" form.
        if (mHostModel != null && (
                mHostModel.getHost().contains("test-branche1")
                        || ((mHostModel.getHost().contains("api-c.sobot.com")
                        || mHostModel.getHost().contains("api-c.soboten.com"))
                        && !mHostModel.getHost().contains("api-c.sobot.com/text")
                        && !mHostModel.getHost().contains("api-c.soboten.com/text")))) { // 接口域名未带根路径时自动添加 text/
            if (!mHostModel.getHost().endsWith("/")) {
                mHostModel.setHost(mHostModel.getHost() + "/text/");
            } else {
                mHostModel.setHost(mHostModel.getHost() + "text/");
            }
        }
        // The cache takes the possibly rewritten model, so getHostModel returns the same value
        // that goes into storage.
        this.mHostModel = mHostModel;
        if (this.mHostModel != null) {
            HostManager.getInstance().insert(this.mHostModel);
        } else {
            HostManager.getInstance().deleteAll();
        }
    }

    /**
     * 退出清空用户信息
     */
    public void clearLoginInfo() {
        // Only user and service info are cleared, in memory first and then in storage; the host
        // model stays set for the next login.
        user = null;
        mServiceInfoModel = null;
        LoginUserManager.getInstance().deleteAll();
        ServiceInfoManager.getInstance().deleteAll();
    }


    /**
     * Returns an empty string when there is no user; otherwise the stored access token, passed
     * through checkStringIsNull.
     */
    public String getAccessToken() {
        if (getLoginUser() != null) {
            return SobotStringUtils.checkStringIsNull(getLoginUser().getAccess_token());
        }
        return "";
    }

    /**
     * Same pattern as getAccessToken, but for the tempId field of the user.
     */
    public String getTempId() {
        if (getLoginUser() != null) {
            return SobotStringUtils.checkStringIsNull(getLoginUser().getTempId());
        }
        return "";
    }

    /**
     * Returns the token the login flows saved; logOut sends it as the temp-id header and the token
     * branch of doLogin compares against it.
     */
    public String getToken() {
        if (getLoginUser() != null) {
            return SobotStringUtils.checkStringIsNull(getLoginUser().getToken());
        }
        return "";
    }


    // 当前时间离上次登录的时间超过12小时,则认为过期
    public boolean checkExpiresToken() {
        if (getLoginUser() != null) {
            // 12 h in ms is 43,200,000. A login 13 h ago gives loginTime 46,800,000, which is
            // greater, so the method returns false; exactly 12 h ago is not greater and still
            // counts as valid.
            long expires = 12 * 60 * 60 * 1000L;
            long loginTime = System.currentTimeMillis() - getLoginUser().getLogin_time();
            if (getLoginUser().getLogin_time() > 0L && loginTime > expires) {
                // Dividing expires by one hour in ms gives back 12 for the log text.
                SobotLogUtils.d("上次登录距离当前的时间:" + loginTime + "ms,已经超过" + (expires / (60 * 60 * 1000)) + "小时，token已经过期");
                return false;
            }
        }
        return true;
    }


    /**
     * 缓存信息为空的时候返回未登录
     *
     * @return
     */
    public boolean isLogin() {
        // A session counts as valid only when user and service info both load, the token is
        // non-empty and the 12-hour window has not passed; getServiceInfo may read storage here.
        return getLoginUser() != null
                && getServiceInfo() != null
                && !SobotStringUtils.isEmpty(getLoginUser().getToken())
                && checkExpiresToken();
    }


    /**
     * 缓存信息为空的时候返回未登录
     *
     * @return
     */
    public boolean isLogin(String loginAccount) {
        // Same checks as isLogin(), plus the cached loginAccount must equal the given account; a
        // null or empty account always gives false.
        return getLoginUser() != null
                && getServiceInfo() != null
                && !SobotStringUtils.isEmpty(loginAccount) && loginAccount.equals(getLoginUser().getLoginAccount())
                && !SobotStringUtils.isEmpty(getLoginUser().getToken())
                && checkExpiresToken();
    }


    /**
     * 登录接口
     */
    public void doAppLogin(final Object cancelTag, final Context mContext, final String host, final String openApiHost,
                           long timeOut, Map<String, Object> paramMap, Map<String, String> headMap,
                           final String loginAccount, final String loginPwd, final SobotResultBlock resultBlock) {

        // Returns at once with the cached user when the same account still holds a valid session,
        // so no request goes out. Otherwise it posts the caller's params and headers with the
        // caller's timeout, and a response code of "1" with data counts as success.
        if (isLogin(loginAccount)) {
            SobotLogUtils.i("已经登录成功,不用重新登录");
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "已经登录成功", getLoginUser());
            }
            return;
        }

        // 执行登录
        SobotHttpUtils.doPost(cancelTag, host + "/chat-sdk/sdk/admin/v1/login.action", timeOut, paramMap, headMap, new HttpBaseUtils.StringCallBack() {
            // Success chain: login response, then getLoginUserInfo with the returned token and
            // language, then optionally doAccessToken, then setLoginUser. Each step reports
            // failure through resultBlock and stops the chain.
            @Override
            public void onResponse(String responseStr) {
                if (!SobotStringUtils.isEmpty(responseStr)) {
                    // The TypeToken keeps the generic LoginUserEntity type, so getData() comes
                    // back as a typed entity rather than a generic map.
                    SobotBaseCode<LoginUserEntity> loginResponse = SobotGsonUtil.jsonToBeans(responseStr, new TypeToken<SobotBaseCode<LoginUserEntity>>() {
                    }.getType());
                    if (loginResponse != null) {

                        if ("1".equals(loginResponse.getCode()) && loginResponse.getData() != null) {
                            // Kept final so the nested callbacks below can fill in and save this
                            // same object.
                            final LoginUserEntity userEntity = loginResponse.getData();
                            // 登录成功后立马请求获取用户信息
                            getLoginUserInfo(cancelTag, mContext, host, loginResponse.getData().getToken(), loginResponse.getData().getLanguage(), new SobotResultBlock() {
                                @Override
                                public void resultBolok(SobotResultCode code, String msg, Object o) {
                                    // On this path getLoginUserInfo has already saved the service
                                    // info through setServiceInfo before this callback runs.
                                    if (code == SobotResultCode.CODE_SUCCEEDED) {
                                        SobotServiceInfoModel infoModel = (SobotServiceInfoModel) o;
                                        if (infoModel != null) {
                                            // An access token is fetched only when the call-V6
                                            // flag is 1 or the "scc" permission is present, and an
                                            // open-API host was given; otherwise the user is saved
                                            // without one.
                                            if ((infoModel.getCallV6Flag() == 1 || SobotPermissionManager.isHasNewPermission("scc")) && !SobotStringUtils.isEmpty(openApiHost)) { // V6直呼
                                                if (userEntity != null && !SobotStringUtils.isEmpty(userEntity.getToken())) {
                                                    String hostStr = openApiHost;
                                                    if (openApiHost.contains("/text")) {
                                                        hostStr = openApiHost.replace("/text", ""); // 去掉 /text
                                                    }
                                                    // 获取 accessToken
                                                    SobotLoginTools.this.doAccessToken(cancelTag, hostStr, userEntity.getToken(), new SobotResultBlock() {
                                                        @Override
                                                        public void resultBolok(SobotResultCode code, String msg, Object data) {
                                                            // The entity is filled in before setLoginUser,
                                                            // because setLoginUser inserts its state as it is at
                                                            // that moment; account and password are kept so that
                                                            // isLogin(account) can match later.
                                                            if (code == SobotResultCode.CODE_SUCCEEDED) {
                                                                userEntity.setAccess_token((String) data);
                                                                userEntity.setLogin_time(System.currentTimeMillis());
                                                                userEntity.setLoginAccount(loginAccount);
                                                                userEntity.setLoginPwd(loginPwd);
                                                                setLoginUser(userEntity);
                                                                if (resultBlock != null) {
                                                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", userEntity);
                                                                }
                                                            } else {
                                                                // A failed token fetch leaves no user saved, but the
                                                                // service info stored just before stays in place.
                                                                if (resultBlock != null) {
                                                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    if (resultBlock != null) {
                                                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                                    }
                                                }
                                            } else { // 非V6直呼
                                                // Same saving steps as the V6 branch, minus the
                                                // access token.
                                                userEntity.setLogin_time(System.currentTimeMillis());
                                                userEntity.setLoginAccount(loginAccount);
                                                userEntity.setLoginPwd(loginPwd);
                                                setLoginUser(userEntity);
                                                if (resultBlock != null) {
                                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", userEntity);
                                                }
                                            }
                                        } else {
                                            // Covers a success callback that carried a null model.
                                            if (resultBlock != null) {
                                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                            }
                                        }
                                    } else {
                                        if (resultBlock != null) {
                                            // Passes on getLoginUserInfo's message, which may be
                                            // empty for parse errors.
                                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, null);
                                        }
                                    }

                                }
                            });

                        } else {
                            if (resultBlock != null) {
                                // On failure the server's response code string is passed as the
                                // callback's data object, so callers can tell rejection causes
                                // apart.
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, loginResponse.getMsg(), loginResponse.getCode());
                            }
                        }
                    } else {
                        if (resultBlock != null) {
                            // Reached when the response text is non-empty but parses to null.
                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "接口请求结果为空", null);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, int errorCode) {
                // Transport errors hand errorMsg straight to the caller; errorCode and the
                // exception are not passed on.
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, errorMsg, null);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }


    /**
     * 登录接口
     *
     * @param cancelTag      请求标志
     * @param mContext       context.getApplicationContext()
     * @param host           接入的host
     * @param openApiHost    openApi请求的Host
     * @param loginAcount    登录账号
     * @param loginPwd       登录密码
     * @param token          token信息
     * @param resultBlock    返回登录信息
     */
    public void doLogin(final Object cancelTag, final Context mContext, final String host, final String openApiHost,
                        final String loginAcount, final String loginPwd, String token, final SobotResultBlock resultBlock) {
        if (SobotStringUtils.isEmpty(token)) { // 未填写 token 走登录获取token的流程，填写token直接获取用户信息
            // Password branch: the same account with a still-valid session short-circuits before
            // any request goes out.
            if (isLogin(loginAcount)) {
                SobotLogUtils.i("已经登录成功,不用重新登录");
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "已经登录成功", getLoginUser());
                }
                return;
            }
            // Only account and password are sent; unlike doAppLogin, no caller params or headers
            // are added.
            Map<String, Object> params = new HashMap<>();
            params.put("loginUser", loginAcount);
            params.put("loginPwd", loginPwd);
            // Fixed 8000 ms timeout and no headers.
            SobotHttpUtils.doPost(cancelTag, host + "/basic-login/serviceAppLogin/4",
                    8000, params, null, new HttpBaseUtils.StringCallBack() {
                        @Override
                        public void onResponse(String responseStr) {
                            SobotCallBaseCode loginInfo = SobotGsonUtil.jsonToBean(responseStr, SobotCallBaseCode.class);
                            // Success needs the retCode the code treats as success and a non-empty
                            // item; the item is then cast to String and used as the token.
                            if (loginInfo != null && !SobotStringUtils.isEmpty(loginInfo.getRetCode()) && "000000".equals(loginInfo.getRetCode()) && !SobotStringUtils.isEmpty(loginInfo.getItem())) {
                                // A fresh entity that holds only the token and login time; its
                                // language is whatever a new LoginUserEntity defaults to, and that
                                // is what the info request sends.
                                final LoginUserEntity entity = new LoginUserEntity();
                                entity.setLogin_time(System.currentTimeMillis());
                                entity.setToken((String) loginInfo.getItem());
                                // From here the flow matches doAppLogin's info, optional
                                // access-token, save chain, applied to this entity.
                                getLoginUserInfo(cancelTag, mContext, host, entity.getToken(), entity.getLanguage(), new SobotResultBlock() {
                                    @Override
                                    public void resultBolok(SobotResultCode code, String msg, Object o) {
                                        if (code == SobotResultCode.CODE_SUCCEEDED) {
                                            SobotServiceInfoModel infoModel = (SobotServiceInfoModel) o;
                                            if (infoModel != null) {
                                                if ((infoModel.getCallV6Flag() == 1 || SobotPermissionManager.isHasNewPermission("scc")) && !SobotStringUtils.isEmpty(openApiHost)) {// V6直呼
                                                    if (entity != null && !SobotStringUtils.isEmpty(entity.getToken())) {
                                                        String hostStr = openApiHost;
                                                        // Same "/text" stripping as in doAppLogin, so
                                                        // doAccessToken gets the bare open-API host.
                                                        if (openApiHost.contains("/text")) {
                                                            hostStr = openApiHost.replace("/text", ""); // 去掉 /text
                                                        }
                                                        // 获取 accessToken
                                                        SobotLoginTools.this.doAccessToken(cancelTag, hostStr, entity.getToken(), new SobotResultBlock() {
                                                            @Override
                                                            public void resultBolok(SobotResultCode code, String msg, Object data) {
                                                                if (code == SobotResultCode.CODE_SUCCEEDED) {
                                                                    // Order matters: the fields are filled before
                                                                    // setLoginUser stores them.
                                                                    entity.setAccess_token((String) data);
                                                                    entity.setLogin_time(System.currentTimeMillis());
                                                                    entity.setLoginAccount(loginAcount);
                                                                    entity.setLoginPwd(loginPwd);
                                                                    setLoginUser(entity);
                                                                    if (resultBlock != null) {
                                                                        resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", entity);
                                                                    }
                                                                } else {
                                                                    if (resultBlock != null) {
                                                                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        if (resultBlock != null) {
                                                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                                        }
                                                    }
                                                } else {// 非V6直呼
                                                    // Non-V6 path: saved without an access token.
                                                    entity.setLogin_time(System.currentTimeMillis());
                                                    entity.setLoginAccount(loginAcount);
                                                    entity.setLoginPwd(loginPwd);
                                                    setLoginUser(entity);
                                                    if (resultBlock != null) {
                                                        resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", entity);
                                                    }
                                                }
                                            } else {
                                                if (resultBlock != null) {
                                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                                }
                                            }
                                        } else {
                                            if (resultBlock != null) {
                                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, null);
                                            }
                                        }

                                    }
                                });
                            } else {
                                if (resultBlock != null) {
                                    // Covers a null parse result, a different retCode and an empty
                                    // item, all with the same generic message.
                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e, String errorMsg, int errorCode) {
                            // Network failure; nothing is stored or cleared.
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, errorMsg, null);
                            }
                        }

                        @Override
                        public void inProgress(int progress) {

                        }
                    });
        } else {
            // Token branch: short-circuits only when the account matches a valid session and the
            // stored token equals the given one; getToken returns "" rather than null, so the
            // equals call cannot fail on a missing user.
            if (isLogin(loginAcount) && getToken().equals(token)) {
                SobotLogUtils.i("账号和token一样 token未过期 已经登录成功,不用重新登录");
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "已经登录成功", getLoginUser());
                }
                return;
            }
            // The caller's token is used as is; no password request is made, and the password is
            // only saved alongside it.
            final LoginUserEntity userEntity = new LoginUserEntity();
            userEntity.setLogin_time(System.currentTimeMillis());
            userEntity.setToken(token);
            // The info fetch also serves to check the supplied token, since the user is saved only
            // after it succeeds.
            getLoginUserInfo(cancelTag, mContext, host, userEntity.getToken(), userEntity.getLanguage(), new SobotResultBlock() {
                @Override
                public void resultBolok(SobotResultCode code, String msg, Object o) {
                    if (code == SobotResultCode.CODE_SUCCEEDED) {
                        SobotServiceInfoModel infoModel = (SobotServiceInfoModel) o;
                        if (infoModel != null) {
                            if ((infoModel.getCallV6Flag() == 1 || SobotPermissionManager.isHasNewPermission("scc")) && !SobotStringUtils.isEmpty(openApiHost)) {// V6直呼
                                if (userEntity != null && !SobotStringUtils.isEmpty(userEntity.getToken())) {
                                    String hostStr = openApiHost;
                                    if (openApiHost.contains("/text")) {
                                        hostStr = openApiHost.replace("/text", ""); // 去掉 /text
                                    }
                                    // 获取 accessToken
                                    SobotLoginTools.this.doAccessToken(cancelTag, hostStr, userEntity.getToken(), new SobotResultBlock() {
                                        @Override
                                        public void resultBolok(SobotResultCode code, String msg, Object data) {
                                            if (code == SobotResultCode.CODE_SUCCEEDED) {
                                                // The access token is attached only on this V6 path;
                                                // the other branch leaves it unset.
                                                userEntity.setAccess_token((String) data);
                                                userEntity.setLogin_time(System.currentTimeMillis());
                                                userEntity.setLoginAccount(loginAcount);
                                                userEntity.setLoginPwd(loginPwd);
                                                setLoginUser(userEntity);
                                                if (resultBlock != null) {
                                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", userEntity);
                                                }
                                            } else {
                                                if (resultBlock != null) {
                                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (resultBlock != null) {
                                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                    }
                                }
                            } else {// 非V6直呼
                                // Non-V6 path: the supplied token is saved without an access
                                // token.
                                userEntity.setLogin_time(System.currentTimeMillis());
                                userEntity.setLoginAccount(loginAcount);
                                userEntity.setLoginPwd(loginPwd);
                                setLoginUser(userEntity);
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", userEntity);
                                }
                            }
                        } else {
                            if (resultBlock != null) {
                                // Covers a success callback that carried a null model.
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                            }
                        }
                    } else {
                        if (resultBlock != null) {
                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, null);
                        }
                    }

                }
            });
        }
    }


    /**
     * 登出接口
     *
     * @param cancelTag
     * @param host
     * @param loginAccount
     * @param resultBlock
     */
    public void logOut(Object cancelTag, String host, String loginAccount, final SobotResultBlock resultBlock) {
        // An empty account is rejected before any session check.
        if (SobotStringUtils.isEmpty(loginAccount)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "账号为空，退出失败", null);
            }
            return;
        }
        // When there is no valid session for this account (including an expired one), success is
        // reported without a request and without clearing stored data.
        if (!isLogin(loginAccount)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "上次登录的保存信息为空，不用再次退出登录", null);
            }
            return;
        }
        // Identifies the account being signed out in the post body.
        Map<String, Object> params = new HashMap<>();
        params.put("loginUser", loginAccount);

        Map<String, String> header = new HashMap<>();
        // The session token goes in the temp-id header, read from getToken rather than getTempId;
        // "from" is sent as the fixed value "2".
        header.put("temp-id", getToken());
        header.put("from", "2");

        SobotHttpUtils.doPost(cancelTag, host + "/basic-login/serviceLogOut/4",
                8000, params, header, new HttpBaseUtils.StringCallBack() {
                    @Override
                    public void onResponse(String responseStr) {
                        SobotCallBaseCode loginInfo = SobotGsonUtil.jsonToBean(responseStr, SobotCallBaseCode.class);
                        // Local data is cleared only after the server confirms, and before the
                        // callback, so the callback already sees the signed-out state.
                        if (loginInfo != null && !SobotStringUtils.isEmpty(loginInfo.getRetCode()) && "000000".equals(loginInfo.getRetCode())) {
                            // 清空用户信息
                            clearLoginInfo();
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "退出登录成功", null);
                            }
                        } else {
                            if (resultBlock != null) {
                                String msg = "退出登录失败";
                                // Prefers the server's retMsg when present, else the generic
                                // failure text.
                                if (loginInfo != null && SobotStringUtils.isNoEmpty(loginInfo.getRetMsg())) {
                                    msg = loginInfo.getRetMsg();
                                }
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, null);
                            }
                        }

                    }

                    @Override
                    public void onError(Exception e, String errorMsg, int errorCode) {
                        // On a transport error the local session is kept.
                        if (resultBlock != null) {
                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, errorMsg, null);
                        }
                    }

                    @Override
                    public void inProgress(int progress) {

                    }
                });
    }


    /**
     * 获取用户相关信息接口
     *
     * @param cancelTag   请求标志
     * @param mContext    context.getApplicationContext()
     * @param host        域名
     * @param tempId      token
     * @param language    语言
     * @param resultBlock 返回登录信息
     */
    public void getLoginUserInfo(Object cancelTag, final Context mContext, final String host, String tempId, String language, final SobotResultBlock resultBlock) {
        // GET request; temp-id and language headers are added only when non-empty, so an empty
        // token sends the request without authentication headers.
        String url = host + "/basic-config-service/consoleAuth/queryAppAgentMenus";
        Map<String, String> httpHeaders = new HashMap<>();
        if (!SobotStringUtils.isEmpty(tempId)) {
            httpHeaders.put("temp-id", tempId);
        }
        if (!SobotStringUtils.isEmpty(language)) {
            httpHeaders.put("language", language);
        }
        SobotHttpUtils.doGet(cancelTag, url, null, httpHeaders, new HttpBaseUtils.StringCallBack() {
            @Override
            public void onResponse(String responseStr) {
                if (!SobotStringUtils.isEmpty(responseStr)) {
                    try {
                        // Invalid JSON throws here and lands in the catch below, which reports
                        // failure with an empty message.
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String retCode = jsonObject.optString("retCode");
                        String retMsg = jsonObject.optString("retMsg");
                        if ("000000".equals(retCode)) {
                            // The "item" object becomes the service info; the tree in "items" is
                            // flattened into listFunction before permissions are added.
                            SobotServiceInfoModel data = SobotGsonUtil.jsonToBean(jsonObject.optString("item"), SobotServiceInfoModel.class);
                            List<ServiceFunctionVoModel> listFunction = new ArrayList<>();
                            JSONArray itemArr = jsonObject.optJSONArray("items");
                            getListByObj(listFunction, itemArr);
                            if (data != null) {
                                if (data.getGlobalPermissions() != null) {
                                    for (int i = 0; i < data.getGlobalPermissions().size(); i++) {
                                        // Each non-empty global-permission string becomes a
                                        // code-only function entry added after the flattened menu
                                        // entries; a non-string element fails the cast and goes to
                                        // the catch.
                                        if (!SobotStringUtils.isEmpty((String) data.getGlobalPermissions().get(i))) {
                                            ServiceFunctionVoModel serviceFunctionVoModel = new ServiceFunctionVoModel();
                                            serviceFunctionVoModel.setCode((String) data.getGlobalPermissions().get(i));
                                            listFunction.add(serviceFunctionVoModel);
                                        }
                                    }
                                }
                                // The merged list is attached before saving, so both the database
                                // record and the SharedPreferences copy under
                                // "sobot_login_user_info" include the permissions.
                                data.setFunctionStr(listFunction);
                                // Also replaces the cached service info, so getServiceInfo returns
                                // this model from now on.
                                setServiceInfo(data);
                                SobotSharedPreferencesUtil.getInstance(mContext).put("sobot_login_user_info", data);
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "获取成功", data);
                                }
                            }
                        } else {
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, retMsg == null ? "" : retMsg, null);
                            }
                        }
                    } catch (Exception e) {
                        if (resultBlock != null) {
                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "", null);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, int errorCode) {
                // Transport errors pass errorMsg through; the login flows forward it to their own
                // callers.
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, errorMsg, null);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    // 递归添加子节点
    private void getListByObj(List<ServiceFunctionVoModel> list, JSONArray jsonArray) {
        // A null array adds nothing. Depth-first, parent before children: [{A, hasChildren,
        // children:[B]}, C] yields A, B, C.
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element is parsed on its own; a null bean is skipped, but its children
                    // are still walked.
                    ServiceFunctionVoModel functionInfo = SobotGsonUtil.jsonToBean(jsonObject.toString(), ServiceFunctionVoModel.class);
                    if (functionInfo != null) {
                        list.add(functionInfo);
                    }
                    boolean hasChildren = jsonObject.optBoolean("hasChildren", false);
                    // Recursion needs both the hasChildren flag and an actual children array;
                    // either alone is not enough.
                    if (hasChildren && jsonObject.optJSONArray("children") != null) {
                        // The child call has its own try, so a bad child array ends only that
                        // level and the parent loop goes on.
                        getListByObj(list, jsonObject.getJSONArray("children"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取 accessToken
     *
     * @param cancelTag
     * @param host
     * @param tempId
     * @param resultBlock
     */
    public void doAccessToken(Object cancelTag, String host, String tempId, final SobotResultBlock resultBlock) {

        // The temp-id entry is left out when tempId is empty, and the request still goes out.
        Map<String, String> paramMap = new HashMap<>();
        if (!SobotStringUtils.isEmpty(tempId)) {
            paramMap.put("temp-id", tempId);
        }
        // Uses the doPost overload without a timeout argument, unlike the other posts in this
        // class.
        SobotHttpUtils.doPost(cancelTag, host + "/tokens/getToken", null, paramMap, new HttpBaseUtils.StringCallBack() {
            @Override
            public void onResponse(String responseStr) {
                if (!SobotStringUtils.isEmpty(responseStr)) {
                    // The body is read as a generic map; only the "accessToken" key matters, and
                    // its value is cast to String and handed to the caller as data.
                    Map<String, Object> data = SobotGsonUtil.jsonToMaps(responseStr);
                    if (data != null && data.containsKey("accessToken")) {
                        String accessToken = (String) data.get("accessToken");
                        if (resultBlock != null) {
                            resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "", accessToken);
                        }
                    } else {
                        // Covers a body that does not parse or has no accessToken key.
                        if (resultBlock != null) {
                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "", null);
                        }
                    }
                } else {
                    if (resultBlock != null) {
                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "", null);
                    }
                }

            }

            @Override
            public void onError(Exception e, String errorMsg, int errorCode) {
                // Failures pass errorMsg through; callers in this class replace it with their own
                // generic login-failure message.
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, errorMsg, null);
                }
            }

            @Override
            public void inProgress(int progress) {
            }
        });
    }


}
