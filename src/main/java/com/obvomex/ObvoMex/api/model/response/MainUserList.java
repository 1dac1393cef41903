/*
 * Parses one page of users. The returned list always carries the given error. Only when there is
 * no error and a body is present does it read page info and feed each element of the users array
 * through MainUser.PARSER.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainUserList extends ResponseList<MainUser> {

    public static final APIParsingModule<MainUserList> PARSER = new APIParsingModule<MainUserList>() {

        @Override
        public final MainUserList parse(RequestType requestType, JSONObject rawData, RestError error) {
            final MainUserList userList = new MainUserList();
            userList.setRestError(error);

            if (error == null && rawData != null) {
                final PageInfo pageInfo = parsePageInfo(rawData);
                userList.setPageInfo(pageInfo);

                final JSONArray rawItems = APIParsingModule.optJSONArray(rawData, "users");
                for (int i = 0; i < rawItems.length(); i++) {
                    // error is null here, so each user is parsed as a success. A non-object entry
                    // reaches MainUser.PARSER as null.
                    userList.add(MainUser.PARSER.parse(requestType, rawItems.optJSONObject(i), error));
                }
            }
            return userList;
        }
    };

}
