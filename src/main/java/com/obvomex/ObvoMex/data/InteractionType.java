/*
 * Maps each kind of user interaction to a numeric code and a string label and converts both ways
 * by scanning values() in declaration order. Any code or label with no match throws a
 * RuntimeException. Labels are not unique: two constants use "Follow" and several use "", so a
 * label lookup returns the first declared match.
 */
package com.obvomex.ObvoMex.data;

public enum InteractionType {

    InteractionTypeLikeMessage(0, "Like.Message"),
    InteractionTypeLikeComment(1, "Like.Comment"),
    InteractionTypeComment(2, "Comment"),
    InteractionTypeMention(3, ""),
    InteractionTypeDirectMessage(4, "DM"),
    InteractionTypeFollow(5, "Follow"),
    InteractionTypeFollowBack(6, "Follow"),
    InteractionTypeNewOwnedGroup(7, ""),
    InteractionTypeCoinAwardShare(8, ""),
    InteractionTypeNewFriendGroup(9, "NewFriendGroup"),
    InteractionTypeNewFriendFinder(10, ""),
    InteractionTypeCoinAwardKarma(11, "UserScoreReward"),
    InteractionTypeDailySession(12, "DailySession"),
    InteractionTypeMatchRequest(13, "MatchRequest"),
    InteractionTypeMatchReceived(14, "MatchResponse"),
    InteractionInviteContact(15, ""),
    InteractionShareCoin(16, ""),
    InteractionTypeGift(17, "Gift"),
    InteractionTypeGroupLike(18, "Like.Group"),
    InteractionTypeUserScoreCoin(19, "UserScoreCoin");

    private final int typeCode;
    private final String typeString;

    InteractionType(int typeCode, String typeString) {
        this.typeCode = typeCode;
        this.typeString = typeString;
    }

    /**
     * Matches labels without regard to case and returns the first declared match, so "follow"
     * yields InteractionTypeFollow and never InteractionTypeFollowBack, and "" yields
     * InteractionTypeMention. A null argument matches nothing, because equalsIgnoreCase(null) is
     * false, so it throws.
     */
    public static InteractionType fromString(String typeString) {
        for (InteractionType t : InteractionType.values()) {
            if (t.typeString.equalsIgnoreCase(typeString)) return t;
        }
        throw new RuntimeException("Unsupported Interaction type: " + typeString);
    }

    /**
     * Codes 0 to 19 each appear once, so the match is exact; for example 13 yields
     * InteractionTypeMatchRequest, and 20 or -1 throws.
     */
    public static InteractionType fromCode(int typeCode) {
        for (InteractionType t : InteractionType.values()) {
            if (t.typeCode == typeCode) return t;
        }
        throw new RuntimeException("Unsupported Interaction type: " + typeCode);
    }

    public int toTypeCode() {
        return typeCode;
    }
}
