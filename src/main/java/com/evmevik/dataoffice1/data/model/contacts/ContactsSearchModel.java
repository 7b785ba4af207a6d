/*
 * Holds one page of contact search results: paging counters and a list of Member entries. Member
 * equality and hashing cover every field, including the display fields isShowMoreItem and
 * showMoreDataIndex. So two entries for the same person differ when only those fields differ,
 * which matters for list diffing and hash-based collections. Both classes are Serializable, so
 * they can be passed through Java serialization as whole objects.
 */
package com.evmevik.dataoffice1.data.model.contacts;

import java.io.Serializable;
import java.util.List;

public class ContactsSearchModel implements Serializable {

    public int currentPage;
    public int pageSize;
    public int total;
    public List<Member> data;

    /**
     * Member keeps equals and hashCode in step over the same thirteen fields, though in a
     * different order.
     */
    public static class Member implements Serializable {

        public String memberName;
        public String memberId;
        public String userId;
        public String gridName;
        public String headPicUrl;
        public int gender;
        public String roleCode;
        public String gridId;
        public String phoneNumber;
        public String cardNum;
        public String email;
        /**
         * Boxed, so null is its own value here: null equals only null in equals and hashes to 0.
         */
        public Integer showMoreDataIndex;
        public boolean isShowMoreItem;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            Member member = (Member) obj;

            // The primitive fields are checked first because they are cheap; the string fields
            // follow with null-safe comparisons.
            if (isShowMoreItem != member.isShowMoreItem) return false;
            if (gender != member.gender) return false;
            if (showMoreDataIndex != null ? !showMoreDataIndex.equals(member.showMoreDataIndex) : member.showMoreDataIndex != null)
                return false;
            if (memberName != null ? !memberName.equals(member.memberName) : member.memberName != null)
                return false;
            if (memberId != null ? !memberId.equals(member.memberId) : member.memberId != null)
                return false;
            if (userId != null ? !userId.equals(member.userId) : member.userId != null)
                return false;
            if (gridName != null ? !gridName.equals(member.gridName) : member.gridName != null)
                return false;
            if (headPicUrl != null ? !headPicUrl.equals(member.headPicUrl) : member.headPicUrl != null)
                return false;
            if (roleCode != null ? !roleCode.equals(member.roleCode) : member.roleCode != null)
                return false;
            if (gridId != null ? !gridId.equals(member.gridId) : member.gridId != null)
                return false;
            if (phoneNumber != null ? !phoneNumber.equals(member.phoneNumber) : member.phoneNumber != null)
                return false;
            if (cardNum != null ? !cardNum.equals(member.cardNum) : member.cardNum != null)
                return false;
            return email != null ? email.equals(member.email) : member.email == null;
        }

        @Override
        public int hashCode() {
            // The hash starts from the flag as 1 or 0 and then folds each field in as
            // 31*result+hash, with null as 0. Example: all fields null or false except gender 1
            // gives 1 after gender, then 31, 961, 29791, 923521 and finally 28629151 after email.
            int result = (isShowMoreItem ? 1 : 0);
            result = 31 * result + (showMoreDataIndex != null ? showMoreDataIndex.hashCode() : 0);
            result = 31 * result + (memberName != null ? memberName.hashCode() : 0);
            result = 31 * result + (memberId != null ? memberId.hashCode() : 0);
            result = 31 * result + (userId != null ? userId.hashCode() : 0);
            result = 31 * result + (gridName != null ? gridName.hashCode() : 0);
            result = 31 * result + (headPicUrl != null ? headPicUrl.hashCode() : 0);
            result = 31 * result + gender;
            result = 31 * result + (roleCode != null ? roleCode.hashCode() : 0);
            result = 31 * result + (gridId != null ? gridId.hashCode() : 0);
            result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
            result = 31 * result + (cardNum != null ? cardNum.hashCode() : 0);
            result = 31 * result + (email != null ? email.hashCode() : 0);
            return result;
        }
    }
}
