package com.raltalin.jpm.core.io;

import static org.junit.Assert.assertEquals;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.TimeZone;
import java.util.logging.Logger;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exports a scheduled project of one 8h task to Excel and reads the task sheet back.
 */
public class ProjectIOXLSTest {

    @BeforeClass
    public static void startLikeTheProgram() {
        I18nTexts.initI18N();
        new LOGGER() {
            @Override
            public boolean setLogger() {
                logger = Logger.getLogger(ProjectIOXLSTest.class.getName());
                return true;
            }
        }.setLogger();
        UIManager.getInstance().setDateFormat("yyyy-MM-dd HH:mm");
    }

    @Test
    public void projectRowShowsWorkingHoursNotElapsedTime() throws Exception {
        Company company = new Company(TimeZone.getTimeZone("UTC"));
        company.setLoaded(true);
        company.computeTasksId();
        Task project = company.getCurrentTask();
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(task, false);
        task.setName("Design");
        TaskPlanner.rescheduleTree(project);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ProjectIOXLS().save(company, out, true, null);
        Sheet tasks = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);

        assertEquals("Design", tasks.getCell(1, 2).getContents());
        assertEquals(8.0, ((NumberCell) tasks.getCell(3, 2)).getValue(), 0.001);
        // the project row (a summary spanning 8:00 to 17:00 with a lunch break) counts working hours
        assertEquals(8.0, ((NumberCell) tasks.getCell(3, 1)).getValue(), 0.001);
    }
}
