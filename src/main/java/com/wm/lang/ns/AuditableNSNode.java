package com.wm.lang.ns;

/**
 * A node whose runs can be audited (services, triggers).
 */
public interface AuditableNSNode
{
    public int getAuditOption();

    public void setAuditOption(int option);

    public AuditSettings getAuditSettings();

    public boolean setAuditSettings(AuditSettings as);
}
