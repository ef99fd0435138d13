// Stand-in for the missing framework interface VSELicenseManager: a repository's license manager.
package com.hp.vse.datamgr.repository;

/**
 * A repository's license manager; the project only names the type (its factory returns none).
 */
public interface VSELicenseManager {
}
