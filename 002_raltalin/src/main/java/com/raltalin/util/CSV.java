/*
 * Converts between a list of values and one CSV line with opencsv, in both directions: toCsvString
 * writes a single record into an in-memory UTF-8 buffer, and the two parsers read only the first
 * record of the given string. On encoding or I/O failure each method prints the stack trace and
 * returns null.
 */
package com.raltalin.util;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class CSV {
	public static String toCsvString(List<?> ids) {
		// prepare the CSV writer
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");

			String[] line = new String[ids.size()];
			CSVWriter writer = new CSVWriter(osw);

			// add all ids
			for (int i = 0; i < ids.size(); i++) {
				// Concatenating with an empty string turns a null element into the text "null".
				line[i] = "" + ids.get(i);
			}

			// save the csv string
			writer.writeNext(line);
			writer.close();
			outputStream.flush();
			outputStream.close();

			// and return the string without the trailing line terminator
			byte ba[] = outputStream.toByteArray();
			// Drops the final byte, the line terminator the writer appends; for ids 1 and 2 the
			// buffer holds "1","2" plus a newline, and the result is "1","2".
			return new String(ba, 0, ba.length - 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static List<Long> fromCsvStringToListOfLongs(String input) {
		try {
			CSVReader reader = new CSVReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes()), "UTF-8"));

			// read the line
			String[] nextLine = reader.readNext();
			List<Long> result = new LinkedList<Long>();

			// parse each value
			for (int i = 0; i < nextLine.length; i++) {
				// Trimming lets input like "1, 2" yield 1 and 2; a non-numeric field throws
				// NumberFormatException, which is not caught here.
				Long id = Long.parseLong(nextLine[i].trim());
				result.add(id);
			}
			reader.close();

			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String[] fromCsvStringToArrayOfStrings(String input) {
		try {
			CSVReader reader = new CSVReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes()), "UTF-8"));

			// read the line
			String[] nextLine = reader.readNext();

			reader.close();

			return nextLine;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
