// Stand-in for Umeng's ITagManager (no registry serves the Umeng SDK): only its Result, handed to tag callbacks.
package com.umeng.common.inter;

public interface ITagManager {
    class Result {
        public final String status;

        public Result(String status) {
            this.status = status;
        }
    }
}
