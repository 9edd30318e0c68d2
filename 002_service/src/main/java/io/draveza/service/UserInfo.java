/*
 * Plain holder for a user id, gender code and age; SessionManager.setUserInfo normalizes it, keeps
 * it and persists it through ConfigManager.
 */
package io.draveza.service;

public class UserInfo {
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_UNCATEGORIZED = 3;

    private String mUserId;
    /**
     * -1 marks an unset value; SessionManager.setUserInfo also turns any gender outside 1..2 into
     * -1, so GENDER_UNCATEGORIZED is stored as -1.
     */
    private int mGender = -1;
    private int mAge = -1;

    public UserInfo(){

    }

    public UserInfo(String userId, int gender, int age) {
        mUserId = userId;
        mGender = gender;
        mAge = age;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }
}
