/*
 * English-locale variant of the repository exception bundle, inheriting every message unchanged.
 */
package com.wm.app.repo.resources;

public class RepositoryExceptionBundle_en extends RepositoryExceptionBundle {
}
