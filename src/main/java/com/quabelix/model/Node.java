/*
 * A named tree node with an ordered list of elements and an ordered list of child nodes. The
 * getters return the live lists, so changes made through them change the node; nulls and
 * duplicates are accepted.
 */
package com.quabelix.model;

import java.util.ArrayList;
import java.util.List;

/** A named tree node that holds elements and child nodes. */
public class Node<T> {

    private final String name;
    private final List<T> elements = new ArrayList<>();
    private final List<Node<T>> nodes = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<T> getElements() {
        return elements;
    }

    public List<Node<T>> getNodes() {
        return nodes;
    }

    public void addElement(T element) {
        elements.add(element);
    }

    public void addNode(Node<T> node) {
        nodes.add(node);
    }
}
