/*
 * Turns a BooleanSupplier into a named, bundle-labelled action: each click calls the supplier and
 * returns its result from perform.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

/**
 * An action that runs a supplier.
 */
public class QuickAction extends DefaultAction {

    private final BooleanSupplier action;

    public QuickAction(Model model, String name, BooleanSupplier action) {
        super(model, name);
        this.action = action;
    }

    @Override
    protected boolean perform(ActionEvent e) {
        return action.getAsBoolean();
    }
}
