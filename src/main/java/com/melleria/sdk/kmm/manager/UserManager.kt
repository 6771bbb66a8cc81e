/*
 * Holds the current user in memory for shared code. It fills the user once from the account
 * module's auto-login user when none has been stored yet. updateUser replaces it directly.
 */
package com.melleria.sdk.kmm.manager

import com.melleria.sdk.base.account.UserManager as AccountUserManager
import com.melleria.sdk.kmm.model.UserModel

object UserManager {
    // Built lazily from the account module's auto-login user when not set yet
    private var loggedInUser: UserModel? = null
        get()  {
            // Once the field is set it is reused, so later auto-login changes are not picked up.
            // While no auto-login user exists, every read retries and returns null.
            if (field == null) {
                AccountUserManager.getInstance().autoLoginUser?.let { user ->
                    field = UserModel(
                        user.userId,
                        user.getUsername(),
                        user.getUserpwd(),
                        user.token,
                        user.bind,
                        user.timestamp,
                        user.channelType,
                        user.userId,
                        user.thirdImageUrl,
                        "")
                }
            }
            return field
        }

    fun updateUser(info: UserModel) {
        loggedInUser = info
    }
    fun guestUser(): UserModel {
        TODO("Not yet implemented")
    }

    fun loggedInUser(): UserModel? = loggedInUser
}
