/*
 * Keeps small values in the app's internal files, with each key stored in a file named "_CACHED_"
 * plus the key. pull writes a WeatherData as Gson JSON and get parses it back, while pullS and
 * getS store plain text. pull and get share one namespace with pullS and getS, and clear deletes
 * an entry. Failures are reported as false or null instead of exceptions.
 */
package com.quarolio.rpt.utils;

import android.content.Context;

import com.ralvinor.bleframework.WeatherData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class IWeatherStorage
{

	public static boolean clear(Context context, String key)
	{
		// deleteFile returns false when no such file exists.
		return context.deleteFile("_CACHED_" + key);
	}

	public static boolean pull(Context context, String key, WeatherData data)
	{
		boolean success = false;
		// MODE_PRIVATE truncates any existing file, so each write replaces the previous entry.
		try (FileOutputStream fos = context.openFileOutput("_CACHED_" + key,
				Context.MODE_PRIVATE))
		{
			Gson gson = new Gson();
			// Gson writes a null data object as the text null, which get later reads back as null.
			String json = gson.toJson(data);

			fos.write(json.getBytes());
			fos.flush();

			success = true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return success;
	}

	public static WeatherData get(Context context, String key)
	{

		// A missing file raises FileNotFoundException, which is an IOException, and the method
		// returns null.
		try (FileInputStream inputStream = context.openFileInput("_CACHED_" + key))
		{
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();
			// readLine drops line breaks. Compact Gson output is a single line, so the JSON is
			// unaffected.
			while ((receiveString = bufferedReader.readLine()) != null)
			{
				stringBuilder.append(receiveString);
			}
			inputStreamReader.close();
			String json = stringBuilder.toString();

			Gson gson = new Gson();
			// The text is read with the same default charset used for writing. An empty file gives
			// null, and so does text that is not a WeatherData's JSON.
			return gson.fromJson(json, WeatherData.class);
		}
		catch (IOException | JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean pullS(Context context, String key, String s)
	{

		boolean success = false;
		// Shares the file name scheme with pull, so the same key overwrites a stored WeatherData.
		try (FileOutputStream fos = context.openFileOutput("_CACHED_" + key,
				Context.MODE_PRIVATE))
		{
			fos.write(s.getBytes());
			fos.flush();

			success = true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Read a string stored in the internal file cache.
	 */
	public static String getS(Context context, String key)
	{
		try (FileInputStream inputStream = context.openFileInput("_CACHED_" + key))
		{
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String receiveString = "";
			String s = "";

			while ((receiveString = bufferedReader.readLine()) != null)
			{
				// Lines are joined with no separator, so stored text "a\nb" comes back as "ab". An
				// empty file gives "".
				s += receiveString;
			}
			inputStreamReader.close();

			return s;
		}
		catch (IOException e)
		{
		}

		// Reached when the file is missing or cannot be read.
		return null;
	}
}
