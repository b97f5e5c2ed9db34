/*
 * Receives a list of Gossip items through showGossips; errors and notices reach the user through
 * ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.Gossip;

import java.util.List;

public interface GossipListView extends ToastView {

    void showGossips(List<Gossip> gossips);
}
