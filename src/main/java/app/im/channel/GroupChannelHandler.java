/*
 * Routes six Flutter group methods to handlers that read the call arguments, fill the matching SDK
 * request object and pass it to the IM SDK together with the response entity class and a per-call
 * listener. The handler keeps no per-call state: each listener owns the MethodChannel.Result and
 * answers it later, either with an error map or, after an async map conversion, through its result
 * callback. registerHandlers must run before Flutter can reach any of these methods.
 */
package app.im.channel;

import com.google.gson.reflect.TypeToken;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.nvwa_im.entity.NWGroupInfoEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspGroupMemberListEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspQuitGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspjoinGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.RspDismissGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.RspKickoutGroupEntityForFlutter;

import app.FlutterEventSender;
import app.flutter.request.GetGroupMemberListRequests;
import app.util.NumberConverter;
import app.util.UserJsonHelper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class GroupChannelHandler {
    /**
     * Used here only to register handlers; replies go through each call's own Result, not this
     * channel.
     */
    public FlutterEventSender channel;

    public GroupChannelHandler(FlutterEventSender channel) {
        this.channel = channel;
    }

    public void registerHandlers() {
        channel.registerHandler("createGroup", this::createGroup);
        channel.registerHandler("joinGroup", this::joinGroup);
        channel.registerHandler("quitGroup", this::quitGroup);
        channel.registerHandler("kickoutGroup", this::kickoutGroup);
        channel.registerHandler("dismissGroup", this::dismissGroup);
        channel.registerHandler("getGroupMemberList", this::getGroupMemberList);
    }

    public void dismissGroup(MethodCall methodCall, MethodChannel.Result result) {
        NWDismissGroupRequest dismissGroupRequest = new NWDismissGroupRequest();
        // The id is passed through NumberConverter.toLong rather than cast, because the boxed type
        // the codec produces for a Dart int is not fixed here.
        dismissGroupRequest.groupId = NumberConverter.toLong(methodCall.argument("target_id"));
        dismissGroupRequest.extra = methodCall.argument("extra");
        NwFlutterImSdk.getInstance().dismissGroup(dismissGroupRequest, RspDismissGroupEntityForFlutter.class, new DismissGroupListener(this, result));
    }

    public final void getGroupMemberList(MethodCall methodCall, MethodChannel.Result result) {
        // Argument parsing for this call is delegated to GetGroupMemberListRequests.buildRequest
        // instead of being read inline as in the other handlers.
        NWGetGroupMemberListRequest getGroupMemberListRequest = GetGroupMemberListRequests.buildRequest(methodCall);
        NwFlutterImSdk.getInstance().getGroupMemberList(getGroupMemberListRequest, NWRspGroupMemberListEntityForFlutter.class, new GroupMemberListListener(this, result));
    }

    public final void joinGroup(MethodCall methodCall, MethodChannel.Result result) {
        // inviter arrives as a JSON array string, not a list, and is decoded below into inviter
        // ids.
        String inviter = methodCall.argument("inviter");
        long groupId = NumberConverter.toLong(methodCall.argument("target_id"));
        Object extra = methodCall.argument("extra");
        // The anonymous TypeToken subclass keeps the List<Long> type at runtime, so a string such
        // as "[101,102]" decodes to a list of two Long ids.
        List<Long> inviterList = UserJsonHelper.getInstance().fromJson(inviter, new TypeToken<List<Long>>() {
        });

        NWJoinGroupRequest request = new NWJoinGroupRequest();
        request.groupId = groupId;
        request.extra = extra;
        request.inviter = inviterList;

        NwFlutterImSdk.getInstance().joinGroup(request, NWRspjoinGroupEntityForFlutter.class, new JoinGroupListener(this, result));
    }

    /**
     * @see NwFlutterImSdk#kickoutGroup(NWKickoutGroupRequest, Class, com.obronix.common.newimcomponent.api.listener.CommonListener)
     */
    public void kickoutGroup(MethodCall methodCall, MethodChannel.Result result) {
        NWKickoutGroupRequest request = new NWKickoutGroupRequest();
        // member_id names the user to remove and target_id the group; both are converted the same
        // way.
        request.memberId = NumberConverter.toLong(methodCall.argument("member_id"));
        request.groupId = NumberConverter.toLong(methodCall.argument("target_id"));

        NwFlutterImSdk.getInstance().kickoutGroup(request, RspKickoutGroupEntityForFlutter.class, new KickoutGroupListener(this, result));
    }

    public final void quitGroup(MethodCall methodCall, MethodChannel.Result result) {
        // Only the group id and the optional extra payload are sent for quitting; the SDK works
        // out the member.
        long groupId = NumberConverter.toLong(methodCall.argument("target_id"));
        Object extra = methodCall.argument("extra");

        NWQuitGroupRequest request = new NWQuitGroupRequest();
        request.groupId = groupId;
        request.extra = extra;

        NwFlutterImSdk.getInstance().quitGroup(request, NWRspQuitGroupEntityForFlutter.class, new QuitGroupListener(this, result));
    }

    public final void createGroup(MethodCall methodCall, MethodChannel.Result result) {
        String avatar = methodCall.argument("portrait");
        String name = methodCall.argument("name");
        // member_array is a JSON string of user ids, decoded the same way as joinGroup's inviter
        // list.
        String memberArray = methodCall.argument("member_array");
        List<Long> userIdList = UserJsonHelper.getInstance().fromJson(memberArray, new TypeToken<List<Long>>() {
        });
        Object extra = methodCall.argument("extra");

        // portrait and name from Flutter map onto the request's portrait and groupName fields;
        // extra is passed through as received.
        NWCreateGroupRequest request = new NWCreateGroupRequest();
        request.memberIds = userIdList;
        request.portrait = avatar;
        request.groupName = name;
        request.extra = extra;

        // The method returns right away; the Flutter Result is answered later by
        // CreateGroupListener.
        NwFlutterImSdk.getInstance().createGroup(request, NWGroupInfoEntityForFlutter.class, new CreateGroupListener(this, result));

    }
}
