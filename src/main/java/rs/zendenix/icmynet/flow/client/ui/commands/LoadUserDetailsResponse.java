/*
 * Wraps one ArrayList of address strings; the list is null until setAllAddresses is called, and
 * the getter returns that same list object.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.ArrayList;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Returns all addresses assigned to a user.
 */
public class LoadUserDetailsResponse extends Response {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> allAddresses;

    public ArrayList<String> getAllAddresses() {
        return allAddresses;
    }

    public void setAllAddresses(ArrayList<String> allAddresses) {
        this.allAddresses = allAddresses;
    }

}
