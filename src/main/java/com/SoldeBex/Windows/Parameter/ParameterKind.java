package com.SoldeBex.Windows.Parameter;

/** This is used for parameters only */
public enum ParameterKind {Root, Group, Parameter }
