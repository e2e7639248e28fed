package com.server.auditor.ssh.client.models.holder;

/**
 * Concrete row holder that adds nothing beyond the expandable item's fields.
 */
public class DefaultItem extends ExpandableItem {

}
