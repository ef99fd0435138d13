/*
 * Parameters of the credentials form: parallel lists of VM names, users and passwords, separate
 * pman and global logins, and flags for storing data and requiring certificates.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

import java.util.List;

public interface VmCredentialsParameters extends Parameters {

    public List getVmNames();

    public List getUsers();

    public List getPasswords();

    public String getPmanUser();

    public String getPmanPassword();

    public String getGlobalUser();

    public String getGlobalPassword();

    public String getPmanName();

    public boolean getStoreData();

    public boolean getRequireCerts();

}
