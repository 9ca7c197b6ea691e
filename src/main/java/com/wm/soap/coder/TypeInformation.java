package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * A type information object for SOAP, pairing a schema type with its coder
 * primitive type.
 */
class TypeInformation {

	/**
	 * The schema type.
	 */
	QName _schemaType;

	/**
	 * The coder primitive type.
	 */
	QName _coderPrimitiveType;

	/**
	 * @param schemaType
	 * @param coderPrimitiveType
	 */
	TypeInformation(QName schemaType, QName coderPrimitiveType) {
		_schemaType = schemaType;
		_coderPrimitiveType = coderPrimitiveType;
	}

	QName getSchemaType() {
		return _schemaType;
	}

	QName getCoderPrimitiveType() {
		return _coderPrimitiveType;
	}

	/**
	 * Static factory equivalent to the constructor; neither argument is checked, so either type
	 * may be null.
	 */
	final static TypeInformation create(
		QName schemaType,
		QName coderPrimitiveType) {

		return new TypeInformation(schemaType, coderPrimitiveType);
	}
}
