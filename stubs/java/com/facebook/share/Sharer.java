/*
 * Stand-in for the Facebook SDK's com.facebook.share.Sharer: its Result is what a successful share gives
 * (the post id, when the share screen returned one).
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "{Sharer.Result postId: " + postId + "}";
        }
    }
}
