/*
 * Caches user profiles per account in a static map that all callers share, and queries the SDK's
 * UserService on a miss. updataUserInfor overwrites an entry and cleanUserInfor empties the map.
 */
package com.nortator.patriarch.im;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserCache {

    private static Map<String, NimUserInfo> userMap = new HashMap<>();

    public static NimUserInfo getUserInfo(String account)
    {
        NimUserInfo cached = userMap.get(account);
        if(cached != null)
        {
            return cached;
        }
        UserService service = NIMClient.getService(UserService.class);
        NimUserInfo info = service.getUserInfo(account);
        // A null result is stored too. The lookup only counts a non-null entry as a hit, so that
        // account is queried again on the next call.
        userMap.put(account,info);
        return  info;

    }

    public static void updataUserInfor(String account,NimUserInfo userInfor)
    {
        userMap.put(account,userInfor);

    }

    public static void cleanUserInfor(){
        userMap.clear();

    }




}
