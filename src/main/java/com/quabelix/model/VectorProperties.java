package com.quabelix.model;

import java.util.Properties;

/**
 * The application settings: parameter names and their values.
 */
public class VectorProperties extends Properties {
}
