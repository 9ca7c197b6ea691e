package com.wm.io.comm;

/** The credentials a link is opened with; each transport has its own kind. */
public interface ISecurityContext {
}
