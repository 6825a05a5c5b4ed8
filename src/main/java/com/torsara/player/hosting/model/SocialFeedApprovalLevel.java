package com.torsara.player.hosting.model;

/**
 * Whether social items of a network are shown at once or after approval; the names are the
 * server's.
 */
public enum SocialFeedApprovalLevel {
    AutoApprove,
    ApproveBeforeShowing
}
