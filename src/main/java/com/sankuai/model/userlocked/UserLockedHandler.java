package com.sankuai.model.userlocked;

/** Marks a request or checker that turns the user-locked answer codes into UserLockedErrorException. */
public interface UserLockedHandler {
}
