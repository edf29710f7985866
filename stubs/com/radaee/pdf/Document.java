/*
 * Stand-in for the Document class of a commercial PDF SDK that no package registry serves.
 * The app only constructs one (OmniManager.m_doc) and calls nothing on it.
 */
package com.radaee.pdf;

public class Document {
}
