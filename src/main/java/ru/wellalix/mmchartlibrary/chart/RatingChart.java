/*
 * Draws a four-column rating table on a host view's canvas: for each row it shows a coloured
 * triangle with the size of the change, a wrapped name, a filled area chart comparing the last and
 * current values with three dashed reference lines, and a horizontal bar for the rating index.
 * setData stores the list and derives maxValue, maxIndex and two TouchPoint slots per row. draw
 * computes the column bounds from the view width and paints the columns in order; the third column
 * writes the on-screen dot coordinates into the TouchPoint slots. onTouch matches a tap against
 * those stored coordinates, changes the comparison baseline on repeated taps, builds the label
 * text and invalidates the view so the next draw shows it.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.RatingElement;
import ru.wellalix.mmchartlibrary.chart.model.TouchPoint;

/**
 * Рейтинг, вывод в виде таблицы. 4 столбца
 */
public class RatingChart extends Paintable implements View.OnTouchListener {

	// ///////////////////////////////////
	// Внешние параметры

	// высота строки списка в пикселях
	private float elementHeight = DEFAULT_ELEMENT_HEIGHT;
	/**
	 * Row height in pixels used until setElementHeight is called; onMesureHeight reserves one
	 * extra row beyond the data rows.
	 */
	private static final int DEFAULT_ELEMENT_HEIGHT = 60;

	// ///////////////////////////////////
	// Буквы с разницей к прошлой неделе

	// цвет +
	private int defPositiveColor = 0xff00ff00;
	// цвет -
	private int defNegativeColor = 0xffff0000;
	// размер букв
	private float defTextSize = 12;

	// ///////////////////////////////////
	// ТВ каналы

	// цвет текста
	private int elementNameTextColor = 0xff444444;
	// размер текста
	private float elementNameTextSize = 18;
	// максимальное число строк заголовка
	private int maxLineCount = 2;

	// ///////////////////////////////////
	// Диаграма

	// цвет графика прошлой недели
	private int valueLastColor = Color.parseColor("#88FC8C40");
	// цвет графика текущей недели
	private int valueNowColor = Color.parseColor("#88FFD445");
	// цвет точки графика прошлой недели
	private int valueLastPointColor = Color.parseColor("#FC8C40");
	// цвет точки графика текущей недели
	private int valueNowPointColor = Color.parseColor("#FFD445");
	// ? не используется
	private int valuePositiveColor = 0;
	// ? не используется
	private int valueNegativeColor = 0;
	// размер точки графика
	private float valueCircleSize = 10;

	// ///////////////////////////////////
	// рейтинг

	// цвет цифры рейтинга
	private int indexTextColor = 0xffffffff;
	// цвет линии рейтинга
	private int indexColor = Color.parseColor("#FC8C40");
	// фон линии рейтинга
	private int indexBackroundColor = Color.parseColor("#E3E3E0");

	// ///////////////////////////////////
	// Входные данные

	// Список доменных объектов
	private List<RatingElement> data = new ArrayList<RatingElement>();
	// параметр для масштабирования
	private float maxValue = 0;
	// максимальный рейтинг
	private int maxIndex = 0;

	// ///////////////////////////////////
	// Выделенная точка

	// коды выделенных точек для работы события onTouch
	private TouchPoint[] touchPoints = new TouchPoint[0];
	// код позиции выделенной точки
	private int touchedPosition = -1;
	// код точки
	private int touchedDote = -1;
	// Отображаемый текст выделенной точки
	private String touchedText;

	// ///////////////////////////////////
	// Разное

	// формат числовых данных для отображения
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	// контрольные линии диаграммы
	private float borderOne;
	/**
	 * The three reference values are in data units, not pixels: drawThirdColumn scales them by the
	 * same factor as the chart values, and onTouch uses them as alternative baselines for the
	 * percentage label.
	 */
	private float borderTwo;
	private float borderThree;
	// число нажатий касания onTouch
	private int touchedCount;

	// //////////////////////////////////
	// Графические примитивы

	Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Colours and text sizes of these paints are applied from the configuration fields inside the
	 * draw methods, so a setter call takes effect on the next draw.
	 */
	Paint namePaint;
	Paint valueLastPaint;
	Paint valueNowPaint;
	Paint valueDottedLinePaint;
	Paint borderDottedLinePaint;
	Paint valueLinePaint;
	Paint valueLastPointPaint;
	Paint valueNowPointPaint;
	Paint valueTouchedPaint;
	/**
	 * Keeps default Paint settings; it draws the reference-line labels, the current values and the
	 * touch label.
	 */
	Paint valueTextPaint;
	Paint indexPaint;
	Paint indexBackgroundPaint;
	Paint indexTextPaint;

	// ////////////////////////////////
	// Методы

	public RatingChart() {
		// Centre alignment means the difference number drawn at x + 10 is centred on that point
		// rather than starting there.
		trianglePaint.setStyle(Paint.Style.FILL);
		trianglePaint.setTextAlign(Paint.Align.CENTER);

		namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		namePaint.setColor(Color.BLACK);
		namePaint.setTypeface(Typeface.SANS_SERIF);

		valueLastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueNowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueDottedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderDottedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueLastPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueNowPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueTouchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		valueDottedLinePaint.setColor(Color.GRAY);
		valueDottedLinePaint.setStyle(Paint.Style.STROKE);
		// Dashes of 4 px drawn, 2 px skipped, repeated along the line.
		valueDottedLinePaint.setPathEffect(new DashPathEffect(new float[] { 4, 2, 4, 2 }, 0));

		borderDottedLinePaint.setColor(Color.BLACK);
		borderDottedLinePaint.setStyle(Paint.Style.STROKE);
		borderDottedLinePaint.setPathEffect(new DashPathEffect(new float[] { 4, 2, 4, 2 }, 0));

		valueLinePaint.setColor(Color.WHITE);
		valueLinePaint.setStrokeWidth(3F);

		valueTouchedPaint.setColor(Color.GRAY);
		valueTouchedPaint.setStrokeWidth(3F);

		indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indexBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indexTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Fixed size for the rating number; no setter changes it.
		indexTextPaint.setTextSize(24);
	}

	/**
	 * Высота элемента списка
	 * 
	 * @param elementHeight
	 */
	public void setElementHeight(int elementHeight) {
		// The int is widened to float and is used by the next measure and draw.
		this.elementHeight = elementHeight;
	}

	public int getDefPositiveColor() {
		return defPositiveColor;
	}

	public void setDefPositiveColor(int defPositiveColor) {
		this.defPositiveColor = defPositiveColor;
	}

	public int getDefNegativeColor() {
		return defNegativeColor;
	}

	public void setDefNegativeColor(int defNegativeColor) {
		this.defNegativeColor = defNegativeColor;
	}

	public int getElementNameTextColor() {
		return elementNameTextColor;
	}

	public void setElementNameTextColor(int elementNameTextColor) {
		this.elementNameTextColor = elementNameTextColor;
	}

	public float getElementNameTextSize() {
		return elementNameTextSize;
	}

	public void setElementNameTextSize(float elementNameTextSize) {
		this.elementNameTextSize = elementNameTextSize;
	}

	public int getMaxLineCount() {
		return maxLineCount;
	}

	public void setMaxLineCount(int maxLineCount) {
		this.maxLineCount = maxLineCount;
	}

	public int getIndexTextColor() {
		return indexTextColor;
	}

	public void setIndexTextColor(int indexTextColor) {
		this.indexTextColor = indexTextColor;
	}

	public int getIndexColor() {
		return indexColor;
	}

	public void setIndexColor(int indexColor) {
		this.indexColor = indexColor;
	}

	public int getIndexBackroundColor() {
		return indexBackroundColor;
	}

	public void setIndexBackroundColor(int indexBackroundColor) {
		this.indexBackroundColor = indexBackroundColor;
	}

	public int getValueLastColor() {
		return valueLastColor;
	}

	public void setValueLastColor(int valueLastColor) {
		this.valueLastColor = valueLastColor;
	}

	public int getValueNowColor() {
		return valueNowColor;
	}

	public void setValueNowColor(int valueNowColor) {
		this.valueNowColor = valueNowColor;
	}

	public int getValueLastPointColor() {
		return valueLastPointColor;
	}

	public void setValueLastPointColor(int valueLastPointColor) {
		this.valueLastPointColor = valueLastPointColor;
	}

	public int getValueNowPointColor() {
		return valueNowPointColor;
	}

	public void setValueNowPointColor(int valueNowPointColor) {
		this.valueNowPointColor = valueNowPointColor;
	}

	public int getValuePositiveColor() {
		return valuePositiveColor;
	}

	public void setValuePositiveColor(int valuePositiveColor) {
		this.valuePositiveColor = valuePositiveColor;
	}

	public int getValueNegativeColor() {
		return valueNegativeColor;
	}

	public void setValueNegativeColor(int valueNegativeColor) {
		this.valueNegativeColor = valueNegativeColor;
	}

	public float getValueCircleSize() {
		return valueCircleSize;
	}

	public void setValueCircleSize(float valueCircleSize) {
		this.valueCircleSize = valueCircleSize;
	}

	public List<RatingElement> getData() {
		return data;
	}

	/**
	 * Задание границ графика
	 * 
	 * @param borderOne
	 * @param borderTwo
	 * @param borderThree
	 */
	public void setBorders(double borderOne, double borderTwo, double borderThree) {
		// Stored as float so the pixel scaling in drawThirdColumn stays in float; the labels print
		// this float form through String.valueOf.
		this.borderOne = (float) borderOne;
		this.borderTwo = (float) borderTwo;
		this.borderThree = (float) borderThree;
	}

	/**
	 * Задание данных для отображения таблицы
	 * 
	 * @param data
	 */
	public void setData(List<RatingElement> data) {
		// The list is kept by reference. maxValue, maxIndex and touchPoints are recomputed only
		// here, so a list edited in place keeps the values derived from its earlier contents until
		// setData is called again.
		this.data = data;
		handleData();
	}

	/**
	 * Обработка входных данных
	 */
	private void handleData() {
		// вычисление максимального значения рейтинга
		double localMaxValue = 0;
		// Reset first so that a new data set with smaller indexes shrinks the bar scale instead of
		// keeping the old maximum.
		maxIndex = 0;
		for (RatingElement e : data) {
			// The running maximum starts at 0, so negative values never raise it, and an empty
			// list leaves it at 0.
			localMaxValue = Math.max(e.getValueLast(), localMaxValue);
			localMaxValue = Math.max(e.getValueNow(), localMaxValue);
			maxIndex = Math.max(maxIndex, (int) e.getIndex());
		}
		// Adds 10% headroom. For example, a largest value of 50 gives maxValue 55, so the largest
		// dot sits at 50/55, about 91% of the chart width.
		maxValue = (float) (localMaxValue * 1.1F);

		// инициализация хранилища точек для отслеживания события touch
		touchPoints = new TouchPoint[data.size() * 2];
		// Slot 2i holds the last-week dot (dote 0) of row i and slot 2i+1 its current dot (dote
		// 1). For example, slot 5 maps to row 2, dote 1. Points stay null here and are filled in
		// by drawThirdColumn.
		for (int i = 0; i < touchPoints.length; i++)
			touchPoints[i] = new TouchPoint(null, i / 2, i % 2);

	}

	@Override
	public int onMesureHeight(int heightMeasureSpec) {
		// For example, 5 rows at 60 px give 360 px, returned as an EXACTLY spec.
		int desiredHeight = (int) (elementHeight * (data.size() + 1));
		return View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);
	}

	@Override
	public void draw(View view, Canvas canvas) {
		// The listener is attached from inside draw, so touches reach onTouch only after the chart
		// has been drawn at least once.
		view.setOnTouchListener(this);
		float[][] columnSizes = calculateColumnSizes(view);

		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// По столбцам
		drawFirstColumn(canvas, columnSizes[0]);
		// The third column must be drawn before a tap can match anything, because it writes the
		// touchPoints coordinates.
		drawSecondColumn(canvas, columnSizes[1]);
		drawThirdColumn(canvas, columnSizes[2]);
		drawFourthColumn(canvas, columnSizes[3]);
	}

	/**
	 * TODO Названия столбцов
	 * 
	 * @param canvas
	 * @param columnSizes
	 */
	private void drawTitles(Canvas canvas, float[][] columnSizes) {
	}

	/**
	 * Рисует первый столбец
	 * 
	 * @param canvas
	 * @param columnSize
	 */
	private void drawFirstColumn(Canvas canvas, float[] columnSize) {
		// y starts half a row above the top, so the first increment puts row 0 at elementHeight /
		// 2, its vertical centre; x is 10 px into the first column.
		float x = columnSize[0] + 10;
		float y = -elementHeight / 2;
		float width = columnSize[1];
		for (int i = 0; i < data.size(); i++) {
			RatingElement element = data.get(i);
			double value = element.getDev();
			Path triangle = new Path();
			y += elementHeight;
			// A zero change draws nothing. A negative change draws a downward triangle in the
			// negative colour, a positive change an upward one in the positive colour. The number
			// is the magnitude truncated to int, for example -3.7 shows as 3.
			if (value != 0) {
				if (value < 0) {
					trianglePaint.setColor(defNegativeColor);
					triangle.moveTo(x - 5, y - 5);
					triangle.lineTo(x + 5, y - 5);
					triangle.lineTo(x, y + 5);
					triangle.lineTo(x - 5, y - 5);
				} else if (value > 0) {
					trianglePaint.setColor(defPositiveColor);
					triangle.moveTo(x, y - 5);
					triangle.lineTo(x + 5, y + 5);
					triangle.lineTo(x - 5, y + 5);
					triangle.lineTo(x, y - 5);
				}
				canvas.drawPath(triangle, trianglePaint);
				trianglePaint.setTextSize(defTextSize);
				// The baseline is 3 px below the row centre, so the digits sit roughly level with
				// the triangle.
				canvas.drawText(String.valueOf((int) Math.abs(value)), x + 10, y + 3, trianglePaint);
			}
		}
	}

	/**
	 * Рисует второй столбец
	 * 
	 * @param canvas
	 * @param columnSize
	 */
	private void drawSecondColumn(Canvas canvas, float[] columnSize) {
		float x = columnSize[0];
		// Baselines follow the same half-row start as the first column, so each name line sits on
		// its row centre.
		float y = -elementHeight / 2;
		float width = columnSize[1];
		float scale = width / maxValue;
		namePaint.setColor(elementNameTextColor);
		namePaint.setTextSize(elementNameTextSize);
		// для каждого элемента по строчке
		names: for (int i = 0; i < data.size(); i++) {
			y += elementHeight;
			String name = data.get(i).getName();
			Rect rect = new Rect();
			namePaint.getTextBounds(name, 0, name.length(), rect);
			// если влезает в строку
			if (rect.right - rect.left <= (width - 10)) {
				canvas.drawText(name, x, y, namePaint);
				continue;
			}

			// разбить на слова
			String[] words = name.split(" ");
			float tempY = y;
			String temp = "";

			// расчет величины строки
			float height = namePaint.ascent() + namePaint.descent() - 2;
			int wordCount = 0;
			int lineCount = 0;
			// цикл по словам
			for (int iw = 0; iw < words.length; iw++) {
				String word = words[iw];
				// проерка влезет ли слово в строку
				namePaint.getTextBounds(temp + word, 0, (temp + word).length(), rect);
				// When adding the word would overflow, the words gathered so far are drawn and the
				// line counter rises. Reaching maxLineCount abandons the rest of the name and
				// moves on to the next row. Otherwise the overflowing word is drawn alone on the
				// next line and a fresh line is started below it.
				if (rect.right - rect.left > (width - 10)) {
					// если не влезает - переводится на след. строку
					canvas.drawText(temp, x, tempY, namePaint);
					tempY -= height;
					if (++lineCount == maxLineCount)
						continue names;
					canvas.drawText(word, x, tempY, namePaint);
					wordCount++;
					tempY -= height;
					temp = "";
				} else {
					// The trailing space keeps a separator between words when the next word is
					// measured together with this line.
					temp += (word + " ");
					wordCount++;
				}
			}

			// вывод последнего слова
			if (temp.length() > 0) {
				canvas.drawText(temp, x, tempY, namePaint);
			}
		}
	}

	/**
	 * Рисует третий столбец. Диаграма
	 * 
	 * @param canvas
	 * @param columnSize
	 */
	private void drawThirdColumn(Canvas canvas, float[] columnSize) {
		float x = columnSize[0];
		// Here y is the centre of row 0, and row i lies at y + elementHeight * i.
		float y = elementHeight / 2;
		float width = columnSize[1];
		float scaleX = width / maxValue;
		valueLastPaint.setColor(valueLastColor);
		valueNowPaint.setColor(valueNowColor);
		Path lastWeekValue = new Path();
		Path nowWeekValue = new Path();

		// Each path starts at the left edge on row 0, runs through one value point per row, then
		// drops back to the left edge and closes. This forms a polygon filled with the default
		// FILL style.
		lastWeekValue.moveTo(x, y);
		nowWeekValue.moveTo(x, y);

		for (int i = 0; i < data.size(); i++) {
			RatingElement element = data.get(i);

			// Пунктирная линия
			canvas.drawLine(x, y + elementHeight * i, x + width, y + elementHeight * i, valueDottedLinePaint);

			// Подготовка закрашенной фигуры - прошлая делая
			float valueLast = x + (float) (scaleX * element.getValueLast());
			float yy = y + elementHeight * i;
			lastWeekValue.lineTo(valueLast, yy);

			// Подготовка закрашенной фигуры - текущая делая
			float valueNow = x + (float) (scaleX * element.getValueNow());
			yy = y + elementHeight * i;
			nowWeekValue.lineTo(valueNow, yy);
		}
		// This corner lies one full row below the last row's centre, so the filled shape extends
		// past the last data point.
		lastWeekValue.lineTo(x, elementHeight * data.size() + y);
		nowWeekValue.lineTo(x, elementHeight * data.size() + y);
		lastWeekValue.lineTo(x, y);
		nowWeekValue.lineTo(x, y);
		// Закрашиваем диаграму
		canvas.drawPath(lastWeekValue, valueLastPaint);
		canvas.drawPath(nowWeekValue, valueNowPaint);

		// координаты контрольных линий
		float borderOne2 = x + scaleX * borderOne;
		float borderTwo2 = x + scaleX * borderTwo;
		float borderThree2 = x + scaleX * borderThree;

		// Рисуем контрольные линий
		float yf = y / 2;
		float y2 = y + elementHeight * data.size();
		canvas.drawLine(borderOne2, yf, borderOne2, y2, borderDottedLinePaint);
		canvas.drawLine(borderTwo2, yf, borderTwo2, y2, borderDottedLinePaint);
		canvas.drawLine(borderThree2, yf, borderThree2, y2, borderDottedLinePaint);

		// надпейси - величины контрольных линий
		canvas.drawText(String.valueOf(borderOne), borderOne2, yf, valueTextPaint);
		canvas.drawText(String.valueOf(borderTwo), borderTwo2, yf, valueTextPaint);
		canvas.drawText(String.valueOf(borderThree), borderThree2, yf, valueTextPaint);

		// Отображение текущих значений диаграммы
		for (int i = 0; i < data.size(); i++) {
			RatingElement element = data.get(i);

			// цвет линии диаграмы зависит от увеличения или уменьшения рейтинга
			if (element.getValueLast() < element.getValueNow())
				valueLinePaint.setColor(Color.WHITE);
			else
				valueLinePaint.setColor(valueLastPointColor);

			float valueLast = x + (float) (scaleX * element.getValueLast());
			float nowY = y + elementHeight * i;

			// сохранение точки прошлой недели для реакции на касание
			touchPoints[i * 2].setPoint(new Point((int) valueLast, (int) nowY));

			float valueNow = x + (float) (scaleX * element.getValueNow());
			nowY = y + elementHeight * i;

			// сохранение точки текущей недели для реакции на касание
			touchPoints[i * 2 + 1].setPoint(new Point((int) valueNow, (int) nowY));

			float lastY = y + elementHeight * i;

			// рисуем точки
			canvas.drawLine(valueLast, lastY, valueNow, nowY, valueLinePaint);

			// Three concentric circles (white at 1.5x size, the point colour at 1x, white at 0.5x)
			// draw each dot as a coloured ring.
			valueNowPointPaint.setColor(Color.WHITE);
			canvas.drawCircle(valueNow, nowY, 1.5F * valueCircleSize, valueNowPointPaint);
			valueNowPointPaint.setColor(valueNowPointColor);
			canvas.drawCircle(valueNow, nowY, valueCircleSize, valueNowPointPaint);
			valueNowPointPaint.setColor(Color.WHITE);
			canvas.drawCircle(valueNow, nowY, 0.5F * valueCircleSize, valueNowPointPaint);

			valueLastPointPaint.setColor(Color.WHITE);
			canvas.drawCircle(valueLast, lastY, 1.5F * valueCircleSize, valueLastPointPaint);
			valueLastPointPaint.setColor(valueLastPointColor);
			canvas.drawCircle(valueLast, lastY, valueCircleSize, valueLastPointPaint);
			valueLastPointPaint.setColor(Color.WHITE);
			canvas.drawCircle(valueLast, lastY, 0.5F * valueCircleSize, valueLastPointPaint);

			// если не касание, выводит просто текущее значение
			if (touchedPosition != i) {
				canvas.drawText(String.valueOf(element.getValueNow()), valueNow + 5, nowY - 5, valueTextPaint);
			} else {
				// реакция на касание точки
				float circleX = valueLast;
				float circleY = lastY;
				float circleXFrom = valueNow;
				float circleYFrom = nowY;
				if (touchedDote == 1) {
					circleX = valueNow;
					circleY = nowY;
					circleXFrom = valueLast;
					circleYFrom = lastY;
				}
				// touchedCount % 4 selects the other end of the highlight line: 1, 2 and 3 use the
				// first, second and third reference lines on this row, and 0 (every fourth tap)
				// keeps the row's other dot. This mirrors the switch in onTouch, so the drawn line
				// matches the label text.
				switch (touchedCount % 4) {
				// расчет величин изменения значений по разным границам
				case 1:
					circleXFrom = borderOne2;
					circleYFrom = lastY;
					break;
				case 2:
					circleXFrom = borderTwo2;
					circleYFrom = lastY;
					break;
				case 3:
					circleXFrom = borderThree2;
					circleYFrom = lastY;
					break;
				}
				canvas.drawCircle(circleX, circleY, 0.5F * valueCircleSize, valueTouchedPaint);
				canvas.drawCircle(circleXFrom, circleYFrom, 0.5F * valueCircleSize, valueTouchedPaint);
				canvas.drawLine(circleX, circleY, circleXFrom, circleYFrom, valueTouchedPaint);
				canvas.drawText(touchedText, circleX, circleY, valueTextPaint);
			}
		}
	}

	/**
	 * Рисует четвертый столбец
	 * 
	 * @param canvas
	 * @param columnSize
	 */
	private void drawFourthColumn(Canvas canvas, float[] columnSize) {
		// The usable bar width is the column width minus 20 px, so the background spans maxIndex *
		// scale = width - 20, leaving 10 px on each side. For example, a 60 px column with
		// maxIndex 8 gives scale 5, a 40 px background, and a 15 px bar for index 3.
		float x = columnSize[0];
		float width = columnSize[1] - 20;
		float scale = width / maxIndex;

		indexPaint.setColor(indexColor);
		indexBackgroundPaint.setColor(indexBackroundColor);

		for (int i = 0; i < data.size(); i++) {
			RatingElement element = data.get(i);
			int index = (int) element.getIndex();
			float indexLeft = x + 10;
			// Each bar is inset 10 px from the top and bottom of its row.
			float indexTop = 0 + elementHeight * i + 10;
			float indexRight = x + (1f * maxIndex) * scale + 10;
			float indexBottom = 0 + elementHeight * (i + 1) - 10;
			RectF rectBackround = new RectF(indexLeft, indexTop, indexRight, indexBottom);

			indexRight = x + (1f * index) * scale + +10;
			RectF rectIndex = new RectF(indexLeft, indexTop, indexRight, indexBottom);
			canvas.drawRect(rectBackround, indexBackgroundPaint);
			canvas.drawRect(rectIndex, indexPaint);
			indexTextPaint.setColor(indexTextColor);
			// The number is drawn 20 px into the column, with its baseline half a row below the
			// bar top.
			canvas.drawText(String.valueOf(index), x + 20, indexTop + elementHeight / 2, indexTextPaint);
		}
	}

	/**
	 * Рассчитывает размеры столбцов
	 * 
	 * @param view
	 * @return float[][] - массив, в каждом элементе которого хранятся формат элемента [x,width]
	 */
	private float[][] calculateColumnSizes(View view) {
		// Each entry is [x, width] for one column, in pixels.
		float[][] columnSizes = new float[4][2];
		viewWidth = view.getWidth();

		// For example, an 800 px view gives: first column 35; names 240 (30%, kept within
		// 100..400) at x 35; index column 120 at x 680; chart at x 275 with width 800 - 395 = 405.
		columnSizes[0][0] = 0;
		columnSizes[0][1] = viewWidth * 0.1F;
		columnSizes[0][1] = MIN_DEF_COLUMN_WIDTH;
		columnSizes[1][0] = columnSizes[0][1];

		float width = viewWidth * 0.3F;
		if (width < MIN_NAME_COLUMN_WIDTH)
			width = MIN_NAME_COLUMN_WIDTH;
		if (width > MAX_NAME_COLUMN_WIDTH)
			width = MAX_NAME_COLUMN_WIDTH;
		columnSizes[1][1] = width;

		// The index column takes 15% of the width, with a minimum of 20 and no maximum, and is
		// anchored to the right edge. The chart gets whatever width remains. For example, a 200 px
		// view gives names 100, index 30 and chart 35.
		width = viewWidth * 0.15F;
		if (width < MIN_INDEX_COLUMN_WIDTH)
			width = MIN_INDEX_COLUMN_WIDTH;
		columnSizes[3][1] = width;
		columnSizes[3][0] = viewWidth - columnSizes[3][1];
		columnSizes[2][0] = columnSizes[0][1] + columnSizes[1][1];
		columnSizes[2][1] = viewWidth - (columnSizes[0][1] + columnSizes[1][1] + columnSizes[3][1]);
		return columnSizes;
	}

	/**
	 * Column width bounds in pixels used by calculateColumnSizes.
	 */
	private static final float MIN_NAME_COLUMN_WIDTH = 100;

	private static final float MAX_NAME_COLUMN_WIDTH = 400;

	private static final float MIN_DEF_COLUMN_WIDTH = 35;

	private static final float MIN_INDEX_COLUMN_WIDTH = 20;

	/**
	 * Width of the view read during the most recent calculateColumnSizes call.
	 */
	private int viewWidth;

	/**
	 * оБработка события касания
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the initial press is examined. The method always returns false, so the view's own
		// touch handling still runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Point touchPoint = new Point((int) event.getX(), (int) event.getY());
			Log.d("POINT_TOUCH", touchPoint.toString());
			// A tap hits a dot inside a square extending 2x the circle size in each direction,
			// with strict bounds. For example, a size of 10 accepts taps less than 20 px away on
			// both axes.
			int delta = (int) (2 * valueCircleSize);
			for (TouchPoint tp : touchPoints) {
				Point p = tp.getPoint();
				if (touchPoint.x < p.x + delta && touchPoint.x > p.x - delta && touchPoint.y < p.y + delta
						&& touchPoint.y > p.y - delta) {
					Log.i("POINT_TOUCH", tp.getPoint().toString());
					// сохранение выделенной точки
					if (touchedPosition == tp.getElementPosition() && touchedDote == tp.getDoteNumber()) {
						touchedCount++;
					} else {
						touchedPosition = tp.getElementPosition();
						touchedDote = tp.getDoteNumber();
						touchedCount = 1;
					}
					RatingElement element = data.get(touchedPosition);
					// to is the touched dot's value and from the row's other value; the switch
					// below may replace from with a reference value.
					double to = element.getValueLast();
					double from = element.getValueNow();
					if (touchedDote == 1) {
						to = element.getValueNow();
						from = element.getValueLast();
					}
					switch (touchedCount % 4) {
					// расчет величин изменения значений по разным границам
					case 1:
						from = borderOne;
						break;
					case 2:
						from = borderTwo;
						break;
					case 3:
						from = borderThree;
						break;
					default:
						break;
					}
					// Label format example: to 50 and from 40 give diff 10.0 and percent 0.25, so
					// the text is "10.0 (+25%)"; to 30 from 40 gives "-10.0 (-25%)".
					double diff = to - from;
					double percent = diff / from;
					touchedText = diff + " (";
					touchedText += percent < 0 ? "" : "+";
					touchedText += decimalFormat.format(percent * 100.0D) + "%)";
					Log.i("POINT_TOUCH", "touchedPosition " + touchedPosition + " touchedDote " + touchedDote);
					// The redraw lets drawThirdColumn paint the highlight. break stops at the
					// first matching point, so where dots overlap the one with the lower slot
					// index wins.
					v.invalidate();
					break;
				}
			}
		}
		// по умолчанию событие не перехватываем
		return false;
	}
}
