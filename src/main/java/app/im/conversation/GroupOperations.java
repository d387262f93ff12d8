/*
 * Wraps six group-chat network calls (create, join, quit, kick out members, dismiss, fetch member
 * list) so that each one reports its outcome through a single CommonListener. Every method
 * validates the request first and then subscribes to the observable returned by
 * GroupChatNetHelper. Invalid responses are reported and dropped before the switch to the main
 * thread. Valid ones reach onSuccess on the main thread with the response data, and stream errors
 * are reported with code -1000. The class holds no state, so calls are independent and may
 * overlap.
 */
package app.im.conversation;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.GroupChatNetHelper;

import app.download.response.DownloadResponse;
import im.sdk.facade.IMManager;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class GroupOperations {

    /**
     * A response counts as invalid when the server flagged failure, or when it claims success but
     * carries null data; callers use this to report the failure and drop the response. Example:
     * isSuccess true with getData null gives true here, and the caller reports the fixed
     * data-error message rather than the server's.
     */
    private boolean isInvalidResponse(DownloadResponse<?> response) {
        return !response.isSuccess() || response.getData() == null;
    }

    /**
     * clazz tells the helper which data type to parse into, and that same T is what onSuccess
     * receives. When validation fails, the request is never sent.
     */
    public <T extends NWGroupInfoEntity<?>> void createGroup(final NWCreateGroupRequest request, Class<T> clazz, final CommonListener<T> commonListener) {

        // At least two member ids are required before the current user is taken into account; with
        // one id the listener gets -1001 and no request is made.
        if(request.memberIds.size() < 2) {
            IKLog.e("NWIMSDK", "创建群聊成员数异常 memberIds = " + request.memberIds.size(), new Object[0]);
            commonListener.onFailed(-1001, "invalid parameters");
            return;
        }

        // memberIds is the request's own list, so the current user id is appended to the caller's
        // list in place and sent with the request. If the id is already present the list is left
        // alone, so it is never added twice. Example: [7, 9] with user 5 becomes [7, 9, 5].
        List<Long> memberIds = request.memberIds;
        long userId = IMManager.getInstance().getUserId();
        if (!memberIds.contains(userId)) {
            memberIds.add(userId);
        }

        // The filter runs before observeOn, so failures it reports reach the listener on whatever
        // thread the helper's observable emits on, not necessarily the main thread. Returning
        // false drops the response, so onSuccess never fires for it.
        GroupChatNetHelper.createGroupChat(request, clazz).filter(new Func1<DownloadResponse<T>, Boolean>() {
            @Override
            public Boolean call(DownloadResponse<T> response) {
                boolean invalidResponse = GroupOperations.this.isInvalidResponse(response);
                if(invalidResponse) {
                    if (commonListener != null) {
                        commonListener.onFailed(response.getCode(), !response.isSuccess()?response.getErrorMessage():"数据异常");
                    }

                    IKLog.e("NWIMSDK", response.getErrorMessage(), new Object[0]);
                    return Boolean.valueOf(false);
                } else {
                    return Boolean.valueOf(true);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<T>>() {
            // Only responses that passed the filter arrive here, on the main thread, so getData is
            // non-null.
            @Override
            public void call(DownloadResponse<T> response) {
                if (commonListener != null) {
                    commonListener.onSuccess(response.getData());
                }
            }
        }, new Action1<Throwable>() {
            // Errors from the request, and any exception thrown inside the filter, end here after
            // observeOn. They are reported with the fixed code -1000 and the throwable's message,
            // which may be null.
            @Override
            public void call(Throwable throwable) {
                if (commonListener != null) {
                    commonListener.onFailed(-1000, throwable.getMessage());
                }
                IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * Same flow as createGroup, but validation only requires a positive groupId and the request is
     * passed on unchanged.
     */
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest request, Class<T> clazz, final CommonListener<T> commonListener) {

        // A groupId of zero or below fails fast with -1001; quitGroup, kickoutGroupMembers,
        // dismissGroup and getGroupMemberList apply the same check.
        if(request.groupId <= 0) {
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + request.groupId, new Object[0]);
            commonListener.onFailed(-1001, "invalid parameters");
            return;
        }

        GroupChatNetHelper.joinGroupChat(request, clazz).filter(new Func1<DownloadResponse<T>, Boolean>() {
            @Override
            public Boolean call(DownloadResponse<T> response) {
                boolean invalidResponse = GroupOperations.this.isInvalidResponse(response);
                if(invalidResponse) {
                    if (commonListener != null) {
                        commonListener.onFailed(response.getCode(), !response.isSuccess()?response.getErrorMessage():"数据异常");
                    }

                    String errorMessage = response.getErrorMessage();
                    // The log message falls back to an empty string when the server gave none,
                    // whereas the other operations pass getErrorMessage straight through.
                    IKLog.e("NWIMSDK", errorMessage == null?"":errorMessage, new Object[0]);
                    return Boolean.valueOf(false);
                } else {
                    return Boolean.valueOf(true);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<T>>() {
            @Override
            public void call(DownloadResponse<T> response) {
                if (commonListener != null) {
                    commonListener.onSuccess(response.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (commonListener != null) {
                    commonListener.onFailed(-1000, throwable.getMessage());
                }
                IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * Leaves a group; the pipeline matches joinGroup apart from the helper call and the response
     * type.
     */
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest request, Class<T> clazz, final CommonListener<T> commonListener) {

        if(request.groupId <= 0) {
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + request.groupId, new Object[0]);
            commonListener.onFailed(-1001, "invalid parameters");
            return;
        }

        GroupChatNetHelper.quitGroupChat(request, clazz).filter(new Func1<DownloadResponse<T>, Boolean>() {
            @Override
            public Boolean call(DownloadResponse<T> response) {
                boolean invalidResponse = GroupOperations.this.isInvalidResponse(response);
                if(invalidResponse) {
                    if (commonListener != null) {
                        commonListener.onFailed(response.getCode(), !response.isSuccess()?response.getErrorMessage():"数据异常");
                    }

                    IKLog.e("NWIMSDK", response.getErrorMessage(), new Object[0]);
                    return Boolean.valueOf(false);
                } else {
                    return Boolean.valueOf(true);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<T>>() {
            @Override
            public void call(DownloadResponse<T> response) {
                if (commonListener != null) {
                    commonListener.onSuccess(response.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (commonListener != null) {
                    commonListener.onFailed(-1000, throwable.getMessage());
                }

                IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * Only groupId is checked here; the rest of the request goes to the helper as given.
     */
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroupMembers(NWKickoutGroupRequest request, Class<T> clazz, final CommonListener<T> commonListener) {

        if(request.groupId <= 0) {
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + request.groupId, new Object[0]);
            commonListener.onFailed(-1001, "invalid parameters");
            return;
        }

        GroupChatNetHelper.kickOutGroupChat(request, clazz).filter(new Func1<DownloadResponse<T>, Boolean>() {
            @Override
            public Boolean call(DownloadResponse<T> response) {
                boolean invalidResponse = GroupOperations.this.isInvalidResponse(response);
                if(invalidResponse) {
                    if (commonListener != null) {
                        commonListener.onFailed(response.getCode(), !response.isSuccess()?response.getErrorMessage():"数据异常");
                    }

                    IKLog.e("NWIMSDK", response.getErrorMessage(), new Object[0]);
                    return Boolean.valueOf(false);
                } else {
                    return Boolean.valueOf(true);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<T>>() {
            @Override
            public void call(DownloadResponse<T> response) {
                if (commonListener != null) {
                    commonListener.onSuccess(response.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (commonListener != null) {
                    commonListener.onFailed(-1000, throwable.getMessage());
                }

                IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * Dismisses a group, with the same validation, filtering and callback threading as the other
     * groupId-based operations.
     */
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest request, Class<T> clazz, final CommonListener<T> commonListener) {

        if(request.groupId <= 0) {
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + request.groupId, new Object[0]);
            commonListener.onFailed(-1001, "invalid parameters");
            return;
        }

        GroupChatNetHelper.dismissGroupChat(request, clazz).filter(new Func1<DownloadResponse<T>, Boolean>() {
            @Override
            public Boolean call(DownloadResponse<T> response) {
                boolean invalidResponse = GroupOperations.this.isInvalidResponse(response);
                if (invalidResponse) {
                    if (commonListener != null) {
                        commonListener.onFailed(response.getCode(), !response.isSuccess()?response.getErrorMessage():"数据异常");
                    }

                    IKLog.e("NWIMSDK", response.getErrorMessage(), new Object[0]);
                    return Boolean.valueOf(false);
                } else {
                    return Boolean.valueOf(true);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<T>>() {
            @Override
            public void call(DownloadResponse<T> response) {
                if (commonListener != null) {
                    commonListener.onSuccess(response.getData());
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (commonListener != null) {
                    commonListener.onFailed(-1000, throwable.getMessage());
                }

                IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * Fetches a group's members. Unlike the others, it splits reporting and dropping into two
     * steps, doOnNext then filter, and both run before the switch to the main thread.
     */
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest request, Class<T> clazz, final CommonListener<T> commonListener) {

        if(request.groupId <= 0) {
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + request.groupId, new Object[0]);
            commonListener.onFailed(-1001, "invalid parameters");
            return;
        }

        GroupChatNetHelper.getGroupMemberList(request, clazz)
                .doOnNext(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> response) {
                        // Unlike the other operations, failure is reported in this first step, both
                        // when the server reported failure and when a successful response has null
                        // data, and the next check returns false for it. The
                        // error is logged only when a listener is present.
                        if (GroupOperations.this.isInvalidResponse(response)) {
                            if (commonListener != null) {
                                commonListener.onFailed(response.getCode(), !response.isSuccess()?response.getErrorMessage():"数据异常");
                                IKLog.e("NWIMSDK", response.getErrorMessage(), new Object[0]);
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        // This is the negation of isInvalidResponse, so exactly the responses
                        // handled in the previous step are dropped here and never reach onSuccess.
                        return response.isSuccess() && response.getData() != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<T>>() {
            @Override
            public void call(DownloadResponse<T> response) {
                if (commonListener != null) {
                    commonListener.onSuccess(response.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (commonListener != null) {
                    // Stream errors, including any thrown by a listener in the doOnNext step, are
                    // reported here on the main thread with -1000.
                    commonListener.onFailed(-1000, throwable.getMessage());
                }

                IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
            }
        });
    }
}
